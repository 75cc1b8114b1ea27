// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): a game request to send to friends.
package com.facebook.share.model;

public final class GameRequestContent {
    private final String message;
    private final String to;
    private final String title;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        to = builder.to;
        title = builder.title;
    }

    public String getMessage() {
        return message;
    }

    public String getTo() {
        return to;
    }

    public String getTitle() {
        return title;
    }

    public static final class Builder {
        private String message;
        private String to;
        private String title;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}

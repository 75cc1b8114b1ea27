// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): the outcome of a share.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}

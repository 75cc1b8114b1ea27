// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): an SDK failure.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(Throwable cause) {
        super(cause);
    }
}

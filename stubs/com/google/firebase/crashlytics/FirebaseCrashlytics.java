// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, an AAR): writes the reports, keys and logs to the device log; nothing is uploaded.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception recorded", throwable);
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, "Custom key " + key + "=" + value);
    }

    public void setUserId(String identifier) {
        Log.d(TAG, "User id " + identifier);
    }
}

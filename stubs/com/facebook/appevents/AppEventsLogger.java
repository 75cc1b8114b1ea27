// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): app events, written to the device log; nothing is uploaded.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "Event: " + eventName);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "Event: " + eventName + " value " + valueToSum + " " + parameters);
    }
}

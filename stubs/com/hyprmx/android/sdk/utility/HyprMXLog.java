// Stand-in for the HyprMX SDK (not served): its logger, writing to logcat under "HyprMX" and keeping the lines for getLoggedMessages.
package com.hyprmx.android.sdk.utility;

import android.content.Context;
import android.util.Log;

public final class HyprMXLog {
    private static final String TAG = "HyprMX";
    private static final StringBuilder logged = new StringBuilder();
    private static boolean allLoggingEnabled = false;

    private HyprMXLog() {
    }

    public static void setup(Context context) {
        allLoggingEnabled = allLoggingEnabled || (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setAllLoggingEnabled(boolean enabled) {
        allLoggingEnabled = enabled;
    }

    public static void setAllLoggingEnabled(Context context, boolean enabled) {
        setAllLoggingEnabled(enabled);
    }

    private static synchronized void keep(String level, String tag, String message) {
        logged.append(level).append('/').append(tag).append(": ").append(message).append('\n');
    }

    public static void v(String message) {
        keep("V", TAG, message);
        if (allLoggingEnabled) Log.v(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        keep("D", tag, message);
        if (allLoggingEnabled) Log.d(tag, String.valueOf(message));
    }

    public static void longDebugLog(String tag, String message) {
        d(tag, message);
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {
        keep("I", tag, message);
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String tag, String message) {
        keep("W", tag, message);
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        keep("E", tag, message);
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        keep("E", TAG, message + " " + throwable);
        Log.e(TAG, String.valueOf(message), throwable);
    }

    public static synchronized String getLoggedMessages() {
        return logged.toString();
    }
}

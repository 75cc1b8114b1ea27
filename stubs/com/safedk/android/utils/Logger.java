// Stand-in for the SafeDK runtime (not served): the log lines its instrumentation writes.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}

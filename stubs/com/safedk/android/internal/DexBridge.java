// Stand-in for the SafeDK runtime (not served): the hook its instrumentation calls at application start; there is no SDK monitor to start.
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Log.d("SafeDK", "Application start: " + application.getClass().getName());
    }
}

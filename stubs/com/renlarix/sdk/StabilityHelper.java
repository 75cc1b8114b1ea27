// Stand-in for the RenlaRix ad SDK (not served): logs an exception the SDK caught.
package com.renlarix.sdk;

import android.util.Log;

public final class StabilityHelper {
    private StabilityHelper() {}

    public static void logException(String message, Throwable throwable) {
        Log.w("RenlaRix", message, throwable);
    }
}

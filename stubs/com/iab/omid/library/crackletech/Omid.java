// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): activation of the measurement service.
package com.iab.omid.library.crackletech;

import android.content.Context;

public final class Omid {
    private static volatile boolean active;

    private Omid() {}

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getVersion() {
        return "1.5.2-standin";
    }
}

// Stand-in for Firebase (com.google.firebase:firebase-common, an AAR): the times at which the app process started.
package com.google.firebase;

import android.os.SystemClock;

public final class StartupTime {
    private final long epochMillis;
    private final long elapsedRealtime;
    private final long uptimeMillis;

    public StartupTime(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        this.epochMillis = epochMillis;
        this.elapsedRealtime = elapsedRealtime;
        this.uptimeMillis = uptimeMillis;
    }

    public static StartupTime now() {
        return new StartupTime(System.currentTimeMillis(), SystemClock.elapsedRealtime(), SystemClock.uptimeMillis());
    }

    public long getEpochMillis() {
        return epochMillis;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public long getUptimeMillis() {
        return uptimeMillis;
    }
}

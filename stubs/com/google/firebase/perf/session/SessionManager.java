// Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served): the performance session; gauge collection is only marked as started, nothing is sampled.
package com.google.firebase.perf.session;

import android.util.Log;

import java.util.UUID;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private final String sessionId = UUID.randomUUID().toString().replace("-", "");
    private volatile boolean gaugeCollectionStarted;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void initializeGaugeCollection() {
        gaugeCollectionStarted = true;
        Log.d("FirebasePerformance", "Gauge collection started for session " + sessionId);
    }
}

// Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served): the performance component of the default app; it collects nothing and uploads nothing.
package com.google.firebase.perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

public class FirebasePerformance {
    private final FirebaseApp firebaseApp;
    private final ConfigResolver configResolver;
    private final SessionManager sessionManager;

    public FirebasePerformance(FirebaseApp firebaseApp, Provider<?> remoteConfigProvider, FirebaseInstallationsApi installations,
            Provider<?> transportProvider, RemoteConfigManager remoteConfigManager, ConfigResolver configResolver,
            SessionManager sessionManager) {
        this.firebaseApp = firebaseApp;
        this.configResolver = configResolver;
        this.sessionManager = sessionManager;
    }

    /** Throws IllegalStateException when the default FirebaseApp is not initialized. */
    public static FirebasePerformance getInstance() {
        return FirebaseApp.getInstance().get(FirebasePerformance.class);
    }
}

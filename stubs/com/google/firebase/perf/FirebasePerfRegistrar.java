// Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served): the registrar named in the manifest; when the default app starts it runs Performance's early start and adds the Performance component.
package com.google.firebase.perf;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.StartupTime;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.Executor;

import perf.bootstrap.PerfInitializer;
import perf.bootstrap.PerfInitializerFactory;

public class FirebasePerfRegistrar implements ComponentRegistrar {
    @Override
    public void register(FirebaseApp app) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Executor uiExecutor = mainHandler::post;
        new PerfInitializer(app, app.get(StartupTime.class), uiExecutor);

        Provider<FirebaseRemoteConfig> remoteConfig = FirebaseRemoteConfig::getInstance;
        FirebaseInstallationsApi installations = new FirebaseInstallationsApi() { };
        // No transport: nothing is uploaded.
        Provider<Object> transport = () -> null;
        FirebasePerformance performance = PerfInitializerFactory.create(
                () -> app,
                () -> remoteConfig,
                () -> installations,
                () -> transport,
                RemoteConfigManager::getInstance,
                ConfigResolver::getInstance,
                SessionManager::getInstance).get();
        app.add(FirebasePerformance.class, performance);
    }
}

// Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served): follows the activities and tells the listeners once when the app's first activity comes up after a cold start.
package com.google.firebase.perf.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    private static volatile AppStateMonitor instance;

    private final List<AppColdStartCallback> coldStartCallbacks = new ArrayList<>();
    private boolean registered;
    private boolean coldStart = true;

    public interface AppColdStartCallback {
        void onAppColdStart();
    }

    public static AppStateMonitor getInstance() {
        if (instance == null) {
            synchronized (AppStateMonitor.class) {
                if (instance == null) {
                    instance = new AppStateMonitor();
                }
            }
        }
        return instance;
    }

    public synchronized void registerActivityLifecycleCallbacks(Context context) {
        if (registered) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    public void registerForAppColdStart(AppColdStartCallback callback) {
        synchronized (coldStartCallbacks) {
            coldStartCallbacks.add(callback);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        List<AppColdStartCallback> callbacks;
        synchronized (this) {
            if (!coldStart) {
                return;
            }
            coldStart = false;
        }
        synchronized (coldStartCallbacks) {
            callbacks = new ArrayList<>(coldStartCallbacks);
        }
        for (AppColdStartCallback callback : callbacks) {
            callback.onAppColdStart();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

// Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served): times the app's start from the process start to the first activity; the trace is kept, not uploaded.
package com.google.firebase.perf.metrics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

public class AppStartTrace implements Application.ActivityLifecycleCallbacks {
    private static volatile AppStartTrace instance;

    private boolean registered;
    private long firstActivityCreatedAt = -1;
    private long firstActivityResumedAt = -1;
    private boolean startedFromBackground;

    public static AppStartTrace getInstance() {
        if (instance == null) {
            synchronized (AppStartTrace.class) {
                if (instance == null) {
                    instance = new AppStartTrace();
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

    /** Run once the main thread is free: when no activity has been created by then, the process was started in the background. */
    public static class StartFromBackgroundRunnable implements Runnable {
        private final AppStartTrace trace;

        public StartFromBackgroundRunnable(AppStartTrace trace) {
            this.trace = trace;
        }

        @Override
        public void run() {
            synchronized (trace) {
                if (trace.firstActivityCreatedAt < 0) {
                    trace.startedFromBackground = true;
                }
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (firstActivityCreatedAt < 0) {
            firstActivityCreatedAt = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        if (firstActivityResumedAt < 0 && !startedFromBackground) {
            firstActivityResumedAt = SystemClock.elapsedRealtime();
        }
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

/*
 * Runs Firebase Performance start-up wiring once, inside the constructor. It gives ConfigResolver
 * the application context, then registers activity lifecycle callbacks and a ColdStartListener
 * with AppStateMonitor. Last, it starts gauge collection through SessionManager. When a
 * StartupTime is passed, it also registers AppStartTrace lifecycle callbacks and hands a
 * StartFromBackgroundRunnable to the given executor.
 */
package perf.bootstrap;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.StartupTime;
import com.google.firebase.perf.application.AppStateMonitor;
import com.google.firebase.perf.config.ConfigResolver;

import java.util.concurrent.Executor;

/**
 * Handles early Firebase Perf Initialization sequence.
 */
public class PerfInitializer {

  public PerfInitializer(
      FirebaseApp firebaseApp,
      @Nullable StartupTime remoteConfig,
      Executor executor) {
    Context context = firebaseApp.getApplicationContext();
    ConfigResolver configResolver = ConfigResolver.getInstance();
    configResolver.setApplicationContext(context);

    AppStateMonitor gaugeManager = AppStateMonitor.getInstance();
    gaugeManager.registerActivityLifecycleCallbacks(context);
    gaugeManager.registerForAppColdStart(new ColdStartListener());

    // A null StartupTime skips only app-start tracing; the lifecycle, cold-start and gauge setup
    // still run.
    if (remoteConfig != null) {
      AppStartTrace apptrace = AppStartTrace.getInstance();
      apptrace.registerActivityLifecycleCallbacks(context);
      executor.execute(new AppStartTrace.StartFromBackgroundRunnable(apptrace));
    }

    SessionManager.getInstance().initializeGaugeCollection();
  }

}

package perf.bootstrap;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.application.AppStateMonitor;

import logging.PerfLogger;

/** This class listens for the app cold start callback. */
public final class ColdStartListener implements AppStateMonitor.AppColdStartCallback {

  /**
   * A single shared logger for all instances.
   */
  public static final PerfLogger logger = PerfLogger.getInstance();

  /**
   * The failure is logged and swallowed, so the cold start callback never throws.
   */
  @Override
  public void onAppColdStart() {
    try {
      /*
       * Throws IllegalStateException if FirebaseApp is not initialized.
       */
      FirebasePerformance.getInstance();
    } catch (IllegalStateException e) {
      logger.warn(
          "FirebaseApp is not initialized. Firebase Performance will not be collecting any"
              + " performance metrics until initialized. %s",
          e);
    }
  }
}

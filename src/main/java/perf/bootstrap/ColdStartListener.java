package perf.bootstrap;

import perf.bootstrap.e_2;

/** This class listens for the app cold start callback. */
public final class ColdStartListener implements e5.a_2.a_3 {

  /**
   * A single shared logger for all instances.
   */
  public static final i5.a_2 logger = i5.a_2.getInstance();

  /**
   * The failure is logged and swallowed, so the cold start callback never throws.
   */
  @Override
  public void onAppColdStart() {
    try {
      /*
       * Throws IllegalStateException if FirebaseApp is not initialized.
       */
      e_2.getInstance();
    } catch (IllegalStateException e) {
      logger.warn(
          "FirebaseApp is not initialized. Firebase Performance will not be collecting any"
              + " performance metrics until initialized. %s",
          e);
    }
  }
}

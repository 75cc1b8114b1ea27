package perf.bootstrap;

/**
 * Holds the constants used in Firebase Performance.
 */
public final class PerfConstants {
  /**
   * A boxed Boolean fixed at FALSE, so anything gated on it stays off.
   */
  public static final Boolean DEBUG = Boolean.FALSE;
  public static final String VERSION_NAME = "21.0.5";
  public static final String SDK_NAME = "FIREPERF";
}

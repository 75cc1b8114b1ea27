/*
 * Passes log messages to a LogDelegate only while an on/off switch allows it. Output stays off
 * until setLogcatEnabled(true) is called. Each method checks the flag before touching the
 * delegate, so the formatting variants also skip String.format while disabled. getInstance returns
 * a lazily created shared logger backed by the shared LogDelegate.
 */
package logging;

import androidx.annotation.VisibleForTesting;

import java.util.Locale;

/** Class to support fire perf sdk logging. */
public class PerfLogger {

  /**
   * volatile lets the double-checked locking in getInstance hand other threads a fully constructed
   * logger.
   */
  public static volatile PerfLogger instance;
  public final LogDelegate delegate;

  /**
   * Defaults to false, so a new logger drops every message until it is enabled.
   */
  public boolean logcatEnabled = false;

  /** Returns internal instance of {@link PerfLogger}. */
  public static PerfLogger getInstance() {
    if (instance == null) {
      synchronized (PerfLogger.class) {
        if (instance == null) {
          instance = new PerfLogger();
        }
      }
    }
    return instance;
  }

  @VisibleForTesting
  public PerfLogger(LogDelegate delegate) {
    // A null delegate falls back to the shared LogDelegate, which the no-argument constructor
    // relies on.
    if (delegate != null) {
      this.delegate = delegate;
    } else {
      this.delegate = LogDelegate.getInstance();
    }
  }

  /** Creates a new {@link PerfLogger} instance. */
  public PerfLogger() {
    this(null);
  }

  /** Returns whether the logcat is enabled. */
  public boolean isLogcatEnabled() {
    return logcatEnabled;
  }

  /** Sets the logcat enabled flag. */
  public void setLogcatEnabled(boolean isEnabled) {
    this.logcatEnabled = isEnabled;
  }

  // Logging methods with String message.

  public void debug(String message) {
    if (logcatEnabled) {
      delegate.logDebug(message);
    }
  }

  public void error(String message) {
    if (logcatEnabled) {
      delegate.logError(message);
    }
  }

  public void info(String message) {
    if (logcatEnabled) {
      delegate.logInfo(message);
    }
  }

  public void verbose(String message) {
    if (logcatEnabled) {
      delegate.logVerbose(message);
    }
  }

  public void warn(String message) {
    if (logcatEnabled) {
      delegate.logWarn(message);
    }
  }

  // Logging methods with String message and args.

  public void debug(String message, Object... messageArgs) {
    if (logcatEnabled) {
      // Locale.ENGLISH keeps number formatting the same on every device. A format string that does
      // not match its arguments throws, but only while logging is enabled.
      delegate.logDebug(String.format(Locale.ENGLISH, message, messageArgs));
    }
  }

  public void error(String message, Object... messageArgs) {
    if (logcatEnabled) {
      delegate.logError(String.format(Locale.ENGLISH, message, messageArgs));
    }
  }

  public void info(String message, Object... messageArgs) {
    if (logcatEnabled) {
      delegate.logInfo(String.format(Locale.ENGLISH, message, messageArgs));
    }
  }

  public void verbose(String message, Object... messageArgs) {
    if (logcatEnabled) {
      delegate.logVerbose(String.format(Locale.ENGLISH, message, messageArgs));
    }
  }

  public void warn(String message, Object... messageArgs) {
    if (logcatEnabled) {
      delegate.logWarn(String.format(Locale.ENGLISH, message, messageArgs));
    }
  }
}

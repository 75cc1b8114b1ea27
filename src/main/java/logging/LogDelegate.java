/*
 * Writes each message to Android logcat at the matching level under the fixed tag
 * "FirebasePerformance". One shared instance is created lazily by getInstance, which is
 * synchronized so that concurrent first calls still create only one. PerfLogger uses this shared
 * instance as its default output.
 */
package logging;

import android.util.Log;

/**
 * Delegate class to output log responsibly.
 */
public class LogDelegate {

    private static final String TAG = "FirebasePerformance";

    public static LogDelegate instance;

    /**
     * Returns the singleton instance of {@link LogDelegate}.
     */
    public static synchronized LogDelegate getInstance() {
        if (instance == null) {
            instance = new LogDelegate();
        }
        return instance;
    }

    // Logging methods.

    public void logDebug(String message) {
        Log.d(TAG, message);
    }

    public void logError(String message) {
        Log.e(TAG, message);
    }

    public void logInfo(String message) {
        Log.i(TAG, message);
    }

    public void logVerbose(String message) {
        Log.v(TAG, message);
    }

    public void logWarn(String message) {
        Log.w(TAG, message);
    }
}

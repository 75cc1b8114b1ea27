/*
 * Runs a caller-supplied command and turns its outcome into a typed value. It returns the fallback
 * when the result is null or of another class, or when a known service failure is thrown. Any
 * other throwable is rethrown unchanged.
 */
package app.install2

import logger.LoggerEndpoint
import android.os.BadParcelableException
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.util.Log
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException

abstract class CommandRunner {
    companion object {
        private const val TAG = "[Ignite Services SDK]"
        /**
         * Returns the command's result when it is a T. A null or other result falls back to the
         * fallback.
         */
        fun <T> runCommand(
            fallback: T,
            logger: LoggerEndpoint?,
            command: () -> Any?,
        ): T {
            return try {
                val result = command.invoke()
                // The check uses the fallback's runtime class: with fallback 0, a result of 5 is
                // returned and a result of "5" yields 0; with a null fallback, any non-null result
                // is cast unchecked to T.
                if (result != null && (fallback == null || (fallback as Any).javaClass.isInstance(result))) result as T else fallback
            } catch (t: Throwable) {
                // Known service failures are logged and the fallback is returned; anything else is rethrown
                if (arrayOf(
                        SecurityException::class.java,
                        BadParcelableException::class.java,
                        IllegalArgumentException::class.java,
                        NullPointerException::class.java,
                        IllegalStateException::class.java,
                        NetworkOnMainThreadException::class.java,
                        UnsupportedOperationException::class.java,
                        RemoteException::class.java
                    ).any {
                        // isInstance also matches subclasses, so a NumberFormatException counts as
                        // an IllegalArgumentException.
                        it.isInstance(t)
                    } || t is IgniteServiceSdkException
                ) {
                    // The message goes to the logger at level 3; Log.e is used only when that call
                    // yields null, as when no logger is set.
                    logger?.log(t.stackTraceToString(), 3)
                        ?: Log.e(TAG, "logger exception", t)
                    fallback
                } else {
                    throw t
                }
            }
        }
    }
}

package app.net2

import android.util.Log

/**
 * The SDKs' log: debug, warning and error lines under a tag.
 */
object Logger2 {
    enum class LogLevel { DEBUG, WARN, ERROR }

    // Some callers reach the logger as Logger2.instance.
    @JvmField
    val instance: Logger2 = this

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}

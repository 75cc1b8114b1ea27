package logger

import android.util.Log
import app.service.IgniteServiceApi

/**
 * The services SDK's logger (the LOGGER feature): each line goes to logcat and, while a service
 * is bound, to the service's own log through log(message, level). Levels: 0 verbose,
 * 1 debug, 2 info, 3 error.
 */
class LoggerEndpoint(private val service: IgniteServiceApi? = null) {
    fun log(message: String, level: Int = 1) {
        Log.println(
            when (level) {
                0 -> Log.VERBOSE
                2 -> Log.INFO
                3 -> Log.ERROR
                else -> Log.DEBUG
            },
            TAG,
            message,
        )
        service?.log(message, level)
    }

    fun info(message: String) = log(message, 2)

    fun error(message: String) = log(message, 3)

    private companion object {
        const val TAG = "[Ignite Services SDK]"
    }
}

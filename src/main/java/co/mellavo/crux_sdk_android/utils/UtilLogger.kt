package co.mellavo.crux_sdk_android.utils

import android.util.Log

/**
 * The consent SDK's log, under one tag.
 */
class UtilLogger(private val tag: String = "CruxSdk") {
    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun debug(prefix: String, message: String) {
        Log.d(tag, prefix + message)
    }

    fun info(message: String) {
        Log.i(tag, message)
    }
}

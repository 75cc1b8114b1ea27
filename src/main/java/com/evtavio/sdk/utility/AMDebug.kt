package com.evtavio.sdk.utility

import android.util.Log
import com.evtavio.sdk.interfaces.utility.IAMDebug

/**
 * Writes the SDK's debug log to logcat under "Evtavio".
 */
internal class AMDebug : IAMDebug {
    override fun log(message: String) {
        Log.d("Evtavio", message)
    }
}

package com.evtavio.sdk.interfaces.utility

/**
 * The SDK's debug log.
 */
interface IAMDebug {
    fun log(message: String)
}

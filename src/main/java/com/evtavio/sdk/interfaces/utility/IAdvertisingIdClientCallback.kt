package com.evtavio.sdk.interfaces.utility

/**
 * Told the advertising id once it has been read.
 */
interface IAdvertisingIdClientCallback {
    fun onAdvertisingIdRetrieve(advertisingId: String)
}

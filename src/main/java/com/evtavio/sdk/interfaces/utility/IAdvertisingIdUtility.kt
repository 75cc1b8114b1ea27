package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID

/**
 * Picks the device identifier the requests may carry.
 */
internal interface IAdvertisingIdUtility {
    suspend fun fetchAdvertisingId(advertisingId: String, deviceId: String, coppaApplies: Boolean?): ThirdPartyDeviceID
}

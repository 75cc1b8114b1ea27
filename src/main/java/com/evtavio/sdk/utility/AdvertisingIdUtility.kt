package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility

/**
 * Sends the advertising id when there is one and COPPA does not apply; otherwise the SDK's own
 * device id, when sendAndroidIdAsAFallback allows it, or an empty id.
 */
internal class AdvertisingIdUtility(private val sendAndroidIdAsAFallback: Boolean) : IAdvertisingIdUtility {
    override suspend fun fetchAdvertisingId(advertisingId: String, deviceId: String, coppaApplies: Boolean?): ThirdPartyDeviceID =
        when {
            coppaApplies != true && advertisingId.isNotEmpty() -> ThirdPartyDeviceID(advertisingId, "aaid")
            coppaApplies != true && sendAndroidIdAsAFallback -> ThirdPartyDeviceID(deviceId, "android_id")
            else -> ThirdPartyDeviceID("", "none")
        }
}

package com.evtavio.sdk.interfaces.utility

import android.content.Context
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.ThirdPartyDeviceID

/**
 * Describes the device for the session request.
 */
internal interface IDeviceUtility {
    fun createDevice(
        context: Context,
        thirdPartyDeviceId: ThirdPartyDeviceID?,
        deviceId: String,
        volume: Float,
        coppaApplies: Boolean?
    ): Device
}

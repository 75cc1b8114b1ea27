package com.evtavio.sdk.utility

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.evtavio.sdk.data.requests.Audio
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.DeviceType
import com.evtavio.sdk.data.requests.Languages
import com.evtavio.sdk.data.requests.Orientation
import com.evtavio.sdk.data.requests.Platform
import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import java.util.Locale

/**
 * Describes the device: platform, phone or tablet (smallest width 600 dp), model, orientation,
 * language and volume. Location and network are not sent. Under COPPA no identifier is sent.
 */
internal class DeviceUtility : IDeviceUtility {
    override fun createDevice(
        context: Context,
        thirdPartyDeviceId: ThirdPartyDeviceID?,
        deviceId: String,
        volume: Float,
        coppaApplies: Boolean?
    ): Device {
        val configuration = context.resources.configuration
        return Device(
            id = if (coppaApplies == true) null else deviceId,
            thirdPartyDeviceId = if (coppaApplies == true) null else thirdPartyDeviceId,
            platform = Platform("android", Build.VERSION.RELEASE ?: ""),
            type = if (configuration.smallestScreenWidthDp >= 600) DeviceType.TABLET else DeviceType.MOBILE,
            model = Build.MODEL,
            orientation = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) Orientation.LANDSCAPE else Orientation.PORTRAIT,
            languages = Languages(Locale.getDefault().toLanguageTag()),
            location = null,
            audio = Audio(volume),
            network = null
        )
    }
}

/*
 * Describes the requesting device as a JSON request body, with each key fixed by SerializedName.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * Platform, type, languages and audio are required; every other field may be null when unknown.
 */
internal data class Device(
    @SerializedName("id") val id: String?,
    @SerializedName("third_party_device_id") val thirdPartyDeviceId: ThirdPartyDeviceID?,
    @SerializedName("platform") val platform: Platform,
    @SerializedName("type") val type: DeviceType,
    @SerializedName("model") val model: String?,
    @SerializedName("orientation") val orientation: Orientation?,
    @SerializedName("languages") val languages: Languages,
    @SerializedName("location") val location: Location?,
    @SerializedName("audio") val audio: Audio,
    @SerializedName("network") val network: Network?
)

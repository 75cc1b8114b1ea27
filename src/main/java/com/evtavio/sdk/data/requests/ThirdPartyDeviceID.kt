package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * The resettable identifier sent with a request, and its kind ("aaid" or "android_id").
 */
internal data class ThirdPartyDeviceID(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String
)

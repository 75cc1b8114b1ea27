package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class Settings(
    @SerializedName("background_mode") val backgroundMode: Boolean,
    @SerializedName("geolocation") val geolocation: Boolean,
    @SerializedName("send_consent_strings") val sendConsentStrings: Boolean,
    @SerializedName("tracking_preference") val trackingPreference: String
)

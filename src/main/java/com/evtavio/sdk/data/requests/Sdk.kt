package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class Sdk(
    @SerializedName("name") val sdkName: SdkName,
    @SerializedName("version") val sdkVersion: String,
    @SerializedName("settings") val settings: Settings
)

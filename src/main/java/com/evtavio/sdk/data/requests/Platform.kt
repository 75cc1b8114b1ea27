package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class Platform(
    @SerializedName("name") val name: String,
    @SerializedName("version") val version: String
)

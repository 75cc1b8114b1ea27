package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class Languages(
    @SerializedName("device") val device: String
)

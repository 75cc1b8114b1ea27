package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class Network(
    @SerializedName("type") val type: String
)

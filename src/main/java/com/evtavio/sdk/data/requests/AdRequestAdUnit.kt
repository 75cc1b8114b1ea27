package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class AdRequestAdUnit(
    @SerializedName("id") val id: String
)

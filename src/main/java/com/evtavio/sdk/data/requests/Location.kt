package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class Location(
    @SerializedName("country") val country: String
)

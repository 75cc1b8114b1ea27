package com.evtavio.sdk.data.models

import com.google.gson.annotations.SerializedName

data class Ecpm(
    @SerializedName("value") val value: Float,
    @SerializedName("currency") val currency: String
)

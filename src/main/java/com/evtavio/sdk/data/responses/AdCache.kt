package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class AdCache(
    @SerializedName("max_size") val maxSize: Int,
    @SerializedName("ttl") val ttl: Long
)

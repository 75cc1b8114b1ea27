package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * The media volume, from 0 to 1 of the maximum.
 */
internal data class Audio(
    @SerializedName("volume") val volume: Float
)

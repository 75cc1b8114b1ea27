package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * The frequency-cap window in milliseconds.
 */
data class FrequencyCapConfig(
    @SerializedName("duration") val duration: Int
)

package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * The lowest media volume (0 to 1) the ad is played at.
 */
internal data class Playback(
    @SerializedName("min_volume") val minVolume: Float
)

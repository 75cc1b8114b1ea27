package com.evtavio.sdk.data.models

import com.evtavio.sdk.data.responses.AdCompanionBanner
import com.google.gson.annotations.SerializedName

/**
 * An ad as the server sends it: the audio to play, its length, its banner, its price and where
 * a tap leads.
 */
internal data class InternalAudioAd(
    @SerializedName("id") val id: String,
    @SerializedName("audio_url") val audioUrl: String,
    @SerializedName("duration") val duration: Long,
    @SerializedName("companion_banner") val companionBanner: AdCompanionBanner?,
    @SerializedName("ecpm") val ecpm: Ecpm?,
    @SerializedName("clickthrough_url") val clickthroughUrl: String?
)

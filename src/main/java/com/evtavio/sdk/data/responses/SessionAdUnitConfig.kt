/*
 * Per-ad-unit session settings parsed by Gson: availability, caching, eCPM, and the muted and
 * skippable playback flags.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.models.Ecpm
import com.google.gson.annotations.SerializedName

internal data class SessionAdUnitConfig(

    @SerializedName("id")
    val id: String,

    @SerializedName("available")
    val available: Boolean,

    @SerializedName("caching_enabled")
    val cachingEnabled: Boolean,

    @SerializedName("ecpm")
    val ecpm: Ecpm,
    @SerializedName("muted")
    val isMuted: Boolean = false,
    @SerializedName("skippable")
    val isSkippable: Boolean = false
)

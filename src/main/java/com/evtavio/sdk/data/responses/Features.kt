/*
 * Groups the progress bar, countdown, skip, mute and playback settings parsed from one JSON
 * object; countdown and mute expose their times in milliseconds.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class Features(

    @SerializedName("progressbar")
    val progressBar: ProgressBar,

    @SerializedName("countdown")
    val countdown: Countdown,

    @SerializedName("skip")
    val skip: Skip,

    @SerializedName("mute")
    val mute: Mute,

    @SerializedName("playback")
    val playback: Playback
)

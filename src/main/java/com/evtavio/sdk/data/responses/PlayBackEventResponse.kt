/*
 * Gson model holding the single message string returned for a playback event.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class PlayBackEventResponse(

    @SerializedName("message")
    val message: String,
)

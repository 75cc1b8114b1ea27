package com.evtavio.sdk.data.models

import com.google.gson.annotations.SerializedName

/**
 * Where in the game the ad plays, as "level-stage-step", with an optional label.
 */
data class Moment(
    @SerializedName("id") val id: String,
    @SerializedName("label") val label: String? = null
)

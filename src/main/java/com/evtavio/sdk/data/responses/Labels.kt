/*
 * Display texts for the raise-volume and unmute notices and for the raise-volume, close-ad and
 * report-ad buttons, each mapped from its snake_case JSON key.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Labels(

    @SerializedName("raise_volume_notice")
    val raiseVolumeNotice: String,

    @SerializedName("unmute_notice")
    val unmuteNotice: String,

    @SerializedName("raise_volume_button")
    val raiseVolumeButton: String,

    @SerializedName("close_ad_button")
    val closeAdButton: String,

    @SerializedName("report_ad_button")
    val reportAdButton: String
)

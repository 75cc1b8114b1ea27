/*
 * Gson model of four endpoint strings: one for each ad tracking state, one for errors and one for
 * ad reports.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class SessionEndpoints(

    @SerializedName("ad_tracking_enabled")
    val adTrackingEnabled: String,

    @SerializedName("ad_tracking_disabled")
    val adTrackingDisabled: String,

    @SerializedName("error")
    val error: String,

    @SerializedName("ad_report")
    val adReport: String
)

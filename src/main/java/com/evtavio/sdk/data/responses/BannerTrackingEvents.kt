/*
 * Gson model holding a banner's impression and click tracking string lists.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class BannerTrackingEvents(
    @SerializedName("impression")
    val impression: List<String>,

    @SerializedName("click")
    val click: List<String>
)

/*
 * Revenue, CPM and currency estimate where every field defaults to null, so any may be absent.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Estimation(

    @SerializedName("revenue")
    var estimatedRevenue: Float? = null,

    @SerializedName("cpm")
    var estimatedCpm: Float? = null,

    @SerializedName("currency")
    var currency: String? = null
)

/*
 * Top-level session response mapped from JSON, bundling endpoints, headers, ad unit configs,
 * frequency cap, labels, regulation data and two integer timing values.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class SessionConfiguration(
    @SerializedName("endpoints")
    val endpoints: SessionEndpoints,

    @SerializedName("headers")
    val headers: List<Header>,

    @SerializedName("ad_units")
    val adUnits: List<SessionAdUnitConfig>,

    @SerializedName("frequency_cap")
    val frequencyCap: FrequencyCapConfig,

    @SerializedName("ad_cache")
    val adCache: AdCache?,

    @SerializedName("labels")
    val labels: Labels,

    @SerializedName("regs")
    val regs: ResponseRegs,

    @SerializedName("om_impression_delay")
    val omImpressionDelay: Int,

    @SerializedName("request_timeout")
    val requestTimeout: Int
)

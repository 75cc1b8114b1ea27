/*
 * Impression body linking a creative to its ad unit, with test and cached flags, an optional
 * content rating and moments.
 */
package com.evtavio.sdk.data.requests

import com.evtavio.sdk.data.models.Moment
import com.google.gson.annotations.SerializedName

internal data class Impression(
    val test: Boolean,
    val cached: Boolean,
    @SerializedName("content_rating") val contentRating: String?,
    @SerializedName("ad_unit") val adUnit: AdRequestAdUnit,
    val creative: Creative,
    val moments: List<Moment>
)

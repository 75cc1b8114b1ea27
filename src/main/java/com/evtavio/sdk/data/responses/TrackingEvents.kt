/*
 * Holds the list of strings read from the "acknowledged" JSON field.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class TrackingEvents(
    @SerializedName("acknowledged") val acknowledged: List<String>,
)

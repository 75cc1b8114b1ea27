/*
 * Pairs a type string with a list of OMVerification nodes, both read from JSON.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class Verification(
    @SerializedName("type") val type: String,
    @SerializedName("nodes") val nodes: List<OMVerification>
)

package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * One ad request: the session it belongs to and the impression asked for.
 */
internal data class AdRequest(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("impression") val impression: Impression
)

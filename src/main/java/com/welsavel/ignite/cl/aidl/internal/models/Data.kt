package com.welsavel.ignite.cl.aidl.internal.models

import json.JsonField
import json.fromJson
import org.json.JSONException

/**
 * The envelope of the service's replies: the payload as JSON text under "data", with the task it
 * belongs to.
 */
class Data(
    @JsonField("data") val jsonData: String,
    val taskId: String? = null,
    val partnerMetadata: String? = null,
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: String): Data =
            fromJson(json, Data::class) ?: throw JSONException("Unable to parse json")
    }
}

/*
 * Verification entry with vendor and resource strings; parameters is the only field allowed to be
 * null.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class OMVerification(

    @SerializedName("vendor")
    val vendor: String,

    @SerializedName("resource")
    val resource: String,

    @SerializedName("parameters")
    val parameters: String?
)

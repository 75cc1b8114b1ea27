/*
 * Error report body: a required error code and app identity, plus optional session, ad and
 * ad-request ids that tie the failure to its context.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * Among the top-level keys only ad_request is renamed; the others use the property names.
 */
internal data class ErrorRequestModel(
    val error: Error,
    val app: ErrorApp,
    val session: ErrorSession? = null,
    val ad: ErrorAd? = null,
    @SerializedName("ad_request") val adRequest: ErrorAdRequest? = null
) {
    data class Error(val code: Int, val message: String? = null)
    data class ErrorApp(
        @SerializedName("package_name") val packageName: String,
        @SerializedName("bundle_id") val bundleId: String? = null
    )
    data class ErrorSession(val id: String)
    data class ErrorAd(val id: String)
    data class ErrorAdRequest(val id: String)
}

/*
 * Gson model carrying the redirect token string from a server response.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class RedirectTokenResponse(
    @SerializedName("redirect_token")
    var redirectToken: String
)

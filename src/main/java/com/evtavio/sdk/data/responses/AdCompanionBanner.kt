package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * The banner shown while an audio ad plays: HTML markup, or an image URL with its MIME type.
 */
data class AdCompanionBanner(
    @SerializedName("markup") val markup: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("mime_type") val mimeType: String?
)

package com.evtavio.sdk.data.models

/**
 * The companion banner of an ad, as the publisher sees it.
 */
data class EvtavioBannerData(
    val url: String?,
    val mimeType: String?,
    val markup: String?
)

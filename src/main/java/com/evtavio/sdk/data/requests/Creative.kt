package com.evtavio.sdk.data.requests

import com.evtavio.sdk.data.enums.InternalBannerSize
import com.google.gson.annotations.SerializedName

/**
 * What the ad may show beside its audio: the companion banner size.
 */
internal data class Creative(
    @SerializedName("banner_size") val bannerSize: InternalBannerSize
)

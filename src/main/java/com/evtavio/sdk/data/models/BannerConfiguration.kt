package com.evtavio.sdk.data.models

import android.view.ViewGroup
import com.evtavio.sdk.data.enums.BannerSize

/**
 * The banner size asked for and the container it shows in.
 */
class BannerConfiguration(
    val bannerSize: BannerSize,
    val adContainer: ViewGroup
)

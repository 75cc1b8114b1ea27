package com.evtavio.sdk.services

import android.graphics.Bitmap

/**
 * How a companion banner load ended: shown (with its bitmap when it has one), replaced by the
 * fallback, or failed.
 */
sealed class BannerLoadResult {
    data class Success(val bitmap: Bitmap?) : BannerLoadResult()
    data class Fallback(val bitmap: Bitmap?) : BannerLoadResult()
    data class Failed(val message: String) : BannerLoadResult()
}

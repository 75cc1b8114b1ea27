package tech.jalvalor.core_sdk.ads.nativeads

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.Keep
import app.ads2.AdCacheManager
import app.ads2.ErrorLogger
import resources.StackTraceUtils

/**
 * Renders the native ad into the binder's layout through the SSP that loaded it. Without one, or
 * on any error, the view stays empty and the error is logged.
 */
@SuppressLint("ViewConstructor")
@Keep
class CrackleNativeAdView(
  context: Context,
  ad: CrackleNativeAd,
  crackleNativeAdViewBinder: CrackleNativeAdViewBinder
) : FrameLayout(context) {

  init {
    try {
      val ssp = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[ad.placement] }
      ssp?.let {
        val adView = it.showNativeAd(context, ad, crackleNativeAdViewBinder)
        removeAllViews()
        addView(adView)
      }
    } catch (ex: Throwable) {
      ErrorLogger.logError(
        StackTraceUtils.stackTraceLines(ex, 10).joinToString("\n"),
        "NATIVE_RENDERING_EXCEPTION"
      )
    }
  }
}

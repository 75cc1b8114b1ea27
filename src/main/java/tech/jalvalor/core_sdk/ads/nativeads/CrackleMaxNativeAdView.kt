/*
 * Builds a native ad view by asking the SSP registered in AdCacheManager.sspMap under the ad's
 * placement to render it, then hosts the result as the frame's only child.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import app.ads2.AdCacheManager
import app.ads2.ErrorLogger
import resources.StackTraceUtils

@SuppressLint("ViewConstructor")
@Keep
class CrackleMaxNativeAdView(
  context: Context,
  ad: CrackleNativeAd,
  mainView: View?,
  container: ViewGroup,
  mediaView: View?,
  clickableViews: List<View>
) : FrameLayout(context) {

  init {
    try {
      // If there is no SSP for that placement, or if rendering throws, the frame stays empty.
      // Thrown errors are logged.
      val ssp = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[ad.placement] }
      ssp?.let {
        val adView = it.showMaxNativeAd(
          context,
          ad,
          mainView,
          container,
          mediaView,
          clickableViews
        )
        removeAllViews()
        addView(adView)
      }
    } catch (ex: Throwable) {
      ErrorLogger.logError(
        StackTraceUtils.stackTraceLines(ex, 10).joinToString("\n"),
        "MAX_NATIVE_RENDERING_EXCEPTION"
      )
    }
  }
}

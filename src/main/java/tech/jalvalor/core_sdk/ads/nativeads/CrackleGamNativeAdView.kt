/*
 * Binds loaded native ads to response ids and renders them. showNativeAd reuses the ad already
 * bound to a response id, or else claims the oldest ad from cacheNativeAd and binds it.
 * destroyNativeAd unbinds the ad and destroys its loader. Rendering always returns a container,
 * which is left empty when no ad exists or when an error is logged.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.Keep
import app.ads2.ErrorLogger
import resources.StackTraceUtils
import java.util.concurrent.ConcurrentLinkedQueue
import tech.jalvalor.core_sdk.ads.CrackleAdLoader

@SuppressLint("ViewConstructor")
@Keep
object CrackleGamNativeAdView {

  /**
   * Queue of loaded ads not yet claimed; poll takes the oldest first.
   */
  internal val cacheNativeAd = ConcurrentLinkedQueue<Pair<CrackleAdLoader?, CrackleNativeAd>>()

  private val nativeAdView =
    ConcurrentLinkedQueue<Pair<String, Pair<CrackleAdLoader?, CrackleNativeAd>>>()

  @Keep
  fun showNativeAd(
    context: Context,
    responseId: String,
    crackleNativeAdViewBinder: CrackleNativeAdViewBinder
  ): FrameLayout {
    val container = FrameLayout(context)
    try {
      var pair: Pair<CrackleAdLoader?, CrackleNativeAd>? = null
      // Lookup and claim share the nativeAdView lock, so two concurrent calls for the same new
      // response id cannot each take a different ad.
      synchronized(nativeAdView) {
        val element = nativeAdView.find { it.first == responseId }
        pair = element?.second
        // If `pair` is null, retrieve from cache and maintain lock until it's being assigned
        if (pair == null) {
          val request = synchronized(cacheNativeAd) {
            cacheNativeAd.poll()?.also { nativeAdView.add(Pair(responseId, it)) }
          }
          pair = request
        }
      }
      pair?.let {
        val adView = CrackleNativeAdView(context, it.second, crackleNativeAdViewBinder)
        container.removeAllViews()
        container.addView(adView)
      } ?: ErrorLogger.logError(responseId, "GAM_NATIVE_AD_NOT_EXIST_EXCEPTION")
    } catch (ex: Throwable) {
      ErrorLogger.logError(
        StackTraceUtils.stackTraceLines(ex, 10).joinToString("\n"),
        "GAM_NATIVE_RENDERING_EXCEPTION"
      )
    }
    return container
  }

  @Keep
  fun destroyNativeAd(responseId: String) {
    try {
      var pair: Pair<CrackleAdLoader?, CrackleNativeAd>? = null
      synchronized(nativeAdView) {
        nativeAdView.find { it.first == responseId }?.let {
          nativeAdView.remove(it)
          pair = it.second
        }
      }
      // The loader is destroyed outside the lock. An entry with a null loader is only unbound.
      pair?.first?.destroy()
    } catch (ex: Throwable) {
      ErrorLogger.logError(
        StackTraceUtils.stackTraceLines(ex, 10).joinToString("\n"),
        "GAM_NATIVE_DESTROY_EXCEPTION"
      )
    }
  }
}

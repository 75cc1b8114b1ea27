package tech.jalvalor.core_sdk.ads

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ads.AdWaterfallLoader
import app.ads.NativeMediationContinuation
import app.ads.nativeAdLoadCoroutine
import app.ads2.ActivityAdViewRegistry
import app.ads2.AdCacheManager
import app.ads2.BannerCacheLookup
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Loads native ads (no adFormats) or unified ads (a banner or a native ad for the given formats).
 * A native ad goes to onNativeAdLoaded, by default to the queue CrackleGamNativeAdView renders
 * from; a banner goes to onAdViewReady in a CrackleAdView.
 */
@Keep
class CrackleAdLoader @JvmOverloads constructor(
    val context: Context,
    val adFormats: List<AdType> = emptyList(),
    val adUnitId: String = ""
) {
    var adViewListener: CrackleAdViewAdListener? = null
    var minEcpm: Double = 0.0
    var onNativeAdLoaded: (CrackleNativeAd) -> Unit = { CrackleGamNativeAdView.cacheNativeAd.add(Pair(this, it)) }
    var onAdViewReady: (CrackleAdView) -> Unit = {}

    @Volatile
    var adView: CrackleAdView? = null
    val isDestroyed = AtomicBoolean(false)
    val isLoading = AtomicBoolean(false)
    private val isFirstAdRequest = AtomicBoolean(true)

    private val adUnitInfo: AdConfig2
        get() = AdCacheManager.findAdUnitInfo(if (adFormats.isEmpty()) AdType.NativeAd2 else adFormats[0], adUnitId)

    fun loadAd() {
        ActivityAdViewRegistry.addActivityAdView(this)
        isDestroyed.set(false)
        isLoading.set(true)
        val adUnitInfo = adUnitInfo
        val requestId = System.currentTimeMillis().toString()
        if (serveFromCache(adUnitInfo)) return
        if (adFormats.isEmpty()) {
            waterfallLoader.loadWithRetry(context, adUnitInfo, requestId, adViewListener, minEcpm, true,
                onAdLoaded = { serveFromCache(adUnitInfo) })
        } else {
            waterfallLoader.loadWithRetryForFormats(context, adFormats, adUnitInfo, requestId, adViewListener, minEcpm, true, isFirstAdRequest,
                onAdLoaded = { serveFromCache(adUnitInfo) })
        }
    }

    private fun serveFromCache(adUnitInfo: AdConfig2): Boolean {
        if (isDestroyed.get()) return false
        val cacheAd = synchronized(AdCacheManager.cachedAds) {
            BannerCacheLookup.getAdFromCacheList(adUnitInfo, minEcpm)
                ?.takeIf { AdCacheManager.cachedAds.remove(it) }
        } ?: return false
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            if (adFormats.isEmpty()) NativeMediationContinuation(this, this@CrackleAdLoader, cacheAd, onNativeAdLoaded, adUnitInfo)()
            else nativeAdLoadCoroutine(this@CrackleAdLoader, cacheAd, onNativeAdLoaded, adUnitInfo, onAdViewReady)
        }
        return true
    }

    fun stopAd() {
        isLoading.set(false)
    }

    fun destroy() {
        isDestroyed.set(true)
        adView?.destroy()
        ActivityAdViewRegistry.removeActivityAdView(this)
    }

    companion object {
        internal val waterfallLoader = AdWaterfallLoader()
        /** Set while a native request held back by the frequency cap waits to be retried. */
        internal val nativeCapRetryPending = AtomicBoolean(false)
        /** The same for unified requests. */
        internal val unifiedCapRetryPending = AtomicBoolean(false)
    }
}

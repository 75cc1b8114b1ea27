package tech.jalvalor.core_sdk.ads

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RelativeLayout
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ads.AdLoader2
import app.ads.attachAdView
import app.ads2.ActivityAdViewRegistry
import app.ads2.AdCacheManager
import app.ads2.BannerCacheLookup
import app.ads2.ValdeRiaTracker
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * The RelativeLayout form of the banner view: loadAd shows a banner of the first format for
 * adUnitId, from the cache or the SSP waterfall.
 */
@SuppressLint("ViewConstructor")
@Keep
class CrackleRelativeAdView @JvmOverloads constructor(
    context: Context,
    val adFormats: List<AdType> = listOf(AdType.Banner2()),
    val adUnitId: String = ""
) : RelativeLayout(context) {

    var adListener: CrackleAdViewAdListener? = null
    var ecpmConfig: Double = 0.0

    /** Set while a banner is on screen; binding it then is not counted again. */
    val isBusy = AtomicBoolean(false)
    /** Set while the host waits for the result of its request. */
    val isLoading = AtomicBoolean(false)
    private val isFirstAdRequest = AtomicBoolean(true)
    private val stopped = AtomicBoolean(false)

    fun loadAd() {
        ActivityAdViewRegistry.addActivityAdView(this)
        requestAd(System.currentTimeMillis().toString(), AdCacheManager.findAdUnitInfo(adFormats[0], adUnitId))
    }

    fun requestAd(requestId: String, adUnitInfo: AdConfig2) {
        stopped.set(false)
        isLoading.set(true)
        if (!showFromCache(adUnitInfo)) {
            AdLoader2.loadWithoutRetry(
                context, adFormats.toMutableList(), adUnitInfo, requestId, adListener, ecpmConfig, true, isFirstAdRequest,
                onAdLoaded = { showFromCache(adUnitInfo) }
            )
        }
    }

    private fun showFromCache(adUnitInfo: AdConfig2): Boolean {
        if (stopped.get()) return false
        val cacheAd = synchronized(AdCacheManager.cachedAds) {
            BannerCacheLookup.getBannerAdFromCacheList(adUnitInfo, ecpmConfig, adFormats[0])
                ?.takeIf { AdCacheManager.cachedAds.remove(it) }
        } ?: return false
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) { attachAdView(this@CrackleRelativeAdView, cacheAd, adUnitInfo) }
        return true
    }

    fun onAdAttached() {
        if (!isBusy.getAndSet(true)) ValdeRiaTracker.trackAdUnitShown(AdCacheManager.findAdUnitInfo(adFormats[0], adUnitId).placementId)
    }

    fun stopAd() {
        stopped.set(true)
        isBusy.set(false)
    }

    companion object {
        internal val adLoader = AdLoader2()
        /** Set while a request held back by the frequency cap waits to be retried. */
        internal val capRetryPending = AtomicBoolean(false)
    }
}

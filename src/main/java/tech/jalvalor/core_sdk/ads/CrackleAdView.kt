package tech.jalvalor.core_sdk.ads

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import app.ads.AdLoaderHelper
import app.ads.AdViewLoadCoroutine
import app.ads2.ActivityAdViewRegistry
import app.ads2.AdCacheManager
import app.ads2.BannerCacheLookup
import app.ads2.CacheAd
import app.ads2.ValdeRiaTracker
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * A banner view for the host: loadAd shows a banner of the first format for adUnitId, from the
 * cache or a fresh bid round and waterfall; the view is stopped on pause and reloaded on resume.
 */
@SuppressLint("ViewConstructor")
@Keep
class CrackleAdView @JvmOverloads constructor(
    context: Context,
    val adFormats: List<AdType> = listOf(AdType.Banner2()),
    val adUnitId: String = ""
) : FrameLayout(context) {

    var adListener: CrackleAdViewAdListener? = null
    var floorPrice: Double = 0.0

    /** Set while the view is bound from a load the host did not ask for, so it is not counted. */
    val skipStats = AtomicBoolean(false)
    /** Set while the host waits for the result of its request. */
    val notifyOnLoad = AtomicBoolean(false)

    @Volatile
    var ad: CacheAd? = null
    private val isFirstAdRequest = AtomicBoolean(true)
    private val stopped = AtomicBoolean(false)

    fun loadAd() {
        ActivityAdViewRegistry.addActivityAdView(this)
        requestAd(System.currentTimeMillis().toString(), AdCacheManager.findAdUnitInfo(adFormats[0], adUnitId))
    }

    fun requestAd(requestId: String, adUnitInfo: AdConfig2) {
        stopped.set(false)
        notifyOnLoad.set(true)
        if (!showFromCache(adUnitInfo)) {
            adLoader.loadAdWithBidding(
                context, adFormats, adUnitInfo, requestId, adListener, floorPrice, true, isFirstAdRequest,
                onAdLoaded = { showFromCache(adUnitInfo) }
            )
        }
    }

    private fun showFromCache(adUnitInfo: AdConfig2): Boolean {
        if (stopped.get()) return false
        val cacheAd = synchronized(AdCacheManager.cachedAds) {
            BannerCacheLookup.getBannerAdFromCacheList(adUnitInfo, floorPrice, adFormats[0])
                ?.takeIf { AdCacheManager.cachedAds.remove(it) }
        } ?: return false
        Handler(Looper.getMainLooper()).post { AdViewLoadCoroutine(this, cacheAd, adUnitInfo).load() }
        return true
    }

    fun bindAd(cacheAd: CacheAd) {
        ad = cacheAd
        removeAllViews()
        ((cacheAd.ad as? List<*>)?.firstOrNull() as? View)?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            addView(view)
        }
    }

    fun afterAdBound() {
        ad?.let { ValdeRiaTracker.trackAdUnitShown(it.adUnitInfo.placementId) }
    }

    fun stopAd() {
        stopped.set(true)
    }

    fun destroy() {
        stopAd()
        ad?.let { cacheAd -> synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[cacheAd.ssp] }?.destroyBannerAd(cacheAd.ad) }
        ActivityAdViewRegistry.removeActivityAdView(this)
    }

    companion object {
        internal val adLoader = AdLoaderHelper
        /** Set while a request held back by the frequency cap waits to be retried. */
        internal val capRetryPending = AtomicBoolean(false)
    }
}

package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import app.ads.AppOpenAdLoader
import app.ads.LoadAndCacheAdCallback
import app.ads.LoadAndReturnAdRef
import app.ads2.AdCacheManager
import app.ads2.CacheAd
import app.ads2.FullScreenAds
import app.ads2.ValdeRiaTracker
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * An app open ad for the host: loadAd fills it (from the cache or a fresh waterfall), showAd
 * shows it.
 */
@Keep
class CrackleAppOpenAd @JvmOverloads constructor(val context: Context, val adUnitId: String = "") {

    var listener: CrackleAdListener? = null
    var bidFloor: Double = 0.0

    val adUnitInfo: AdConfig2 get() = AdCacheManager.findAdUnitInfo(AdType.AO, adUnitId)

    @Volatile
    private var cachedAd: CacheAd? = null
    private val isMediationCall = AtomicBoolean(false)

    fun loadAd() {
        FullScreenAds.loadAd(
            adUnitInfo, bidFloor, System.currentTimeMillis().toString(), listener,
            LoadAndCacheAdCallback(this), LoadAndReturnAdRef(this), { cachedAd = it }, isMediationCall
        )
    }

    fun isReady(): Boolean = FullScreenAds.isAdReady(cachedAd, adUnitInfo, bidFloor)

    fun showAd(activity: Activity) {
        val adUnit = adUnitInfo
        FullScreenAds.showAd(activity, cachedAd, adUnit, bidFloor, listener, LoadAndCacheAdCallback(this)) { ssp, cacheAd ->
            cachedAd = null
            ssp.showAppOpenAd(
                activity, cacheAd.ad, FullScreenShowListener(adUnit, listener, LoadAndCacheAdCallback(this)),
                { ValdeRiaTracker.trackImpression(adUnit.placementId, cacheAd.inHouseInfo, ssp.name) },
                { price -> ValdeRiaTracker.trackRevenue(adUnit.placementId, price, ssp.name) }
            )
        }
    }

    /**
     * Loads for this request; once an SSP has the ad, it is served from the cache.
     */
    fun loadAndReturnAd(requestId: String) {
        loader.loadAppOpenAd(context, adUnitInfo, requestId, listener, bidFloor, true, onAdLoaded = {
            FullScreenAds.loadAd(adUnitInfo, bidFloor, requestId, listener, LoadAndCacheAdCallback(this), {}, { cachedAd = it }, isMediationCall)
        })
    }

    companion object {
        internal val loader = AppOpenAdLoader()
        internal val capRetryPending = AtomicBoolean(false)
    }
}

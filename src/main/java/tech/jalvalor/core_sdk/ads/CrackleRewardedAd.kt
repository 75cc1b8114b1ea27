package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import app.ads.LoadAndCacheAdReference
import app.ads.RewardListenerWrapper
import app.ads.RewardedAdLoadRef
import app.ads.RewardedAdLoader
import app.ads2.AdCacheManager
import app.ads2.CacheAd
import app.ads2.FullScreenAds
import app.ads2.ValdeRiaTracker
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * A rewarded ad for the host: loadAd fills it (from the cache or a fresh waterfall), showAd shows
 * it and grants the reward through rewardListener.
 */
@Keep
class CrackleRewardedAd @JvmOverloads constructor(val context: Context, val adUnitId: String = "") {

    var adListener: CrackleAdListener? = null
    var rewardListener: CrackleUserRewardListener? = null
    var bidPrice: Double = 0.0

    val adUnit: AdConfig2 get() = AdCacheManager.findAdUnitInfo(AdType.Rewarded2, adUnitId)

    @Volatile
    private var cachedAd: CacheAd? = null
    private val isMediationCall = AtomicBoolean(false)

    fun loadAd() {
        FullScreenAds.loadAd(
            adUnit, bidPrice, System.currentTimeMillis().toString(), adListener,
            LoadAndCacheAdReference(this), RewardedAdLoadRef(this), { cachedAd = it }, isMediationCall
        )
    }

    fun isReady(): Boolean = FullScreenAds.isAdReady(cachedAd, adUnit, bidPrice)

    fun showAd(activity: Activity) {
        val adUnitInfo = adUnit
        FullScreenAds.showAd(activity, cachedAd, adUnitInfo, bidPrice, adListener, LoadAndCacheAdReference(this)) { ssp, cacheAd ->
            cachedAd = null
            ssp.showRewardedAd(
                activity, cacheAd.ad, FullScreenShowListener(adUnitInfo, adListener, LoadAndCacheAdReference(this)),
                RewardListenerWrapper(rewardListener),
                { ValdeRiaTracker.trackImpression(adUnitInfo.placementId, cacheAd.inHouseInfo, ssp.name) },
                { price -> ValdeRiaTracker.trackRevenue(adUnitInfo.placementId, price, ssp.name) }
            )
        }
    }

    /**
     * Loads for this request; once an SSP has the ad, it is served from the cache.
     */
    fun loadAndReturnAd(requestId: String) {
        loader.loadRewardedAd(context, adUnit, requestId, adListener, rewardListener, bidPrice, true, onAdLoaded = {
            FullScreenAds.loadAd(adUnit, bidPrice, requestId, adListener, LoadAndCacheAdReference(this), {}, { cachedAd = it }, isMediationCall)
        })
    }

    companion object {
        internal val loader = RewardedAdLoader()
        internal val capRetryPending = AtomicBoolean(false)

        internal fun loadAdWithInternalError(
            context: Context, adUnit: AdConfig2, requestId: String, adListener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?, bidPrice: Double
        ) = loader.loadRewardedAd(context, adUnit, requestId, adListener, rewardListener, bidPrice)
    }
}

package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import app.ads.RewardListenerWrapper
import app.ads.RewardedAdWaterfall
import app.ads.RewardedInterstitialLoadAction
import app.ads.RewardedInterstitialLoadRef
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
 * A rewarded interstitial for the host: loadAd fills it (from the cache or a fresh waterfall),
 * showAd shows it and grants the reward through rewardListener.
 */
@Keep
class CrackleRewardedInterstitialAd @JvmOverloads constructor(val context: Context, val adUnitId: String = "") {

    var adListener: CrackleAdListener? = null
    var rewardListener: CrackleUserRewardListener? = null
    var minPrice: Double = 0.0

    val adUnitInfo: AdConfig2 get() = AdCacheManager.findAdUnitInfo(AdType.RI, adUnitId)

    @Volatile
    private var cachedAd: CacheAd? = null
    private val isMediationCall = AtomicBoolean(false)

    fun loadAd() {
        FullScreenAds.loadAd(
            adUnitInfo, minPrice, System.currentTimeMillis().toString(), adListener,
            RewardedInterstitialLoadAction(this), RewardedInterstitialLoadRef(this), { cachedAd = it }, isMediationCall
        )
    }

    fun isReady(): Boolean = FullScreenAds.isAdReady(cachedAd, adUnitInfo, minPrice)

    fun showAd(activity: Activity) {
        val adUnit = adUnitInfo
        FullScreenAds.showAd(activity, cachedAd, adUnit, minPrice, adListener, RewardedInterstitialLoadAction(this)) { ssp, cacheAd ->
            cachedAd = null
            ssp.showRewardedInterstitialAd(
                activity, cacheAd.ad, FullScreenShowListener(adUnit, adListener, RewardedInterstitialLoadAction(this)),
                RewardListenerWrapper(rewardListener),
                { ValdeRiaTracker.trackImpression(adUnit.placementId, cacheAd.inHouseInfo, ssp.name) },
                { price -> ValdeRiaTracker.trackRevenue(adUnit.placementId, price, ssp.name) }
            )
        }
    }

    /**
     * Loads for this request; once an SSP has the ad, it is served from the cache.
     */
    fun loadAndReturnAd(requestId: String) {
        RewardedAdWaterfall.loadAdUnit(context, adUnitInfo, requestId, adListener, rewardListener, minPrice, true, onAdLoaded = {
            FullScreenAds.loadAd(adUnitInfo, minPrice, requestId, adListener, RewardedInterstitialLoadAction(this), {}, { cachedAd = it }, isMediationCall)
        })
    }

    companion object {
        internal val waterfall = RewardedAdWaterfall()
        internal val capRetryPending = AtomicBoolean(false)

        internal fun loadAdUnitDefaults(
            context: Context, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?, minPrice: Double
        ) = RewardedAdWaterfall.loadAdUnit(context, adUnitInfo, adRequestId, listener, rewardListener, minPrice)
    }
}

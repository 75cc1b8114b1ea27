package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import app.ads.InterstitialCacheLoader
import app.ads.InterstitialReturnLoader
import app.ads2.AdCacheManager
import app.ads2.AuctionUtils
import app.ads2.BannerCacheLookup
import app.ads2.CacheAd
import app.ads2.CachedBidUtils
import app.ads2.FrequencyCapper
import app.ads2.FullScreenAds
import app.ads2.ParallelRequestCounter
import app.ads2.SspFreqCap
import app.ads2.ValdeRiaTracker
import app.ads2.getSspMultiplier
import app.ads2.getSspValue
import app.ads2.isSspAllowed
import app.ads2.pickInHouseAd
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.BidManager2
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * An interstitial for the host: loadAd fills it (from the cache or a fresh waterfall), showAd
 * shows it. The waterfall is the rewarded one without the reward: one bid round, the ranked SSPs
 * in batches of adCount, the cached bid, the in-house SSP "13", then at most two delayed retries.
 */
@Keep
class CrackleInterstitialAd @JvmOverloads constructor(val context: Context, val adUnitId: String = "") {

    var adListener: CrackleAdListener? = null
    var bidValue: Double = 0.0

    val adConfig: AdConfig2 get() = AdCacheManager.findAdUnitInfo(AdType.Interstitial2, adUnitId)

    @Volatile
    private var cachedAd: CacheAd? = null
    private val isMediationCall = AtomicBoolean(false)

    fun loadAd() {
        FullScreenAds.loadAd(
            adConfig, bidValue, System.currentTimeMillis().toString(), adListener,
            InterstitialCacheLoader(this), InterstitialReturnLoader(this), { cachedAd = it }, isMediationCall
        )
    }

    fun isReady(): Boolean = FullScreenAds.isAdReady(cachedAd, adConfig, bidValue)

    fun showAd(activity: Activity) {
        val adUnitInfo = adConfig
        FullScreenAds.showAd(activity, cachedAd, adUnitInfo, bidValue, adListener, InterstitialCacheLoader(this)) { ssp, cacheAd ->
            cachedAd = null
            ssp.showInterstitialAd(
                activity, cacheAd.ad, FullScreenShowListener(adUnitInfo, adListener, InterstitialCacheLoader(this)),
                { ValdeRiaTracker.trackImpression(adUnitInfo.placementId, cacheAd.inHouseInfo, ssp.name) },
                { price -> ValdeRiaTracker.trackRevenue(adUnitInfo.placementId, price, ssp.name) }
            )
        }
    }

    /**
     * Loads for this request; once an SSP has the ad, it is served from the cache.
     */
    fun loadAndReturnAd(requestId: String) {
        loadAd(context, adConfig, requestId, adListener, bidValue, true, onLoadedCallback = {
            FullScreenAds.loadAd(adConfig, bidValue, requestId, adListener, InterstitialCacheLoader(this), {}, { cachedAd = it }, isMediationCall)
        })
    }

    companion object {
        private val capRetryPending = AtomicBoolean(false)

        /**
         * Runs once after the interstitial on screen has gone, then is reset to a no-op.
         */
        @JvmStatic
        var pendingCallback: Runnable = Runnable { }
        @JvmStatic
        var pendingIndex: Int = 0

        fun loadAd(
            context: Context,
            config: AdConfig2,
            adRequestId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdListener? = null,
            price: Double = 0.0,
            notifyListener: Boolean = false,
            onLoadedCallback: () -> Unit = {},
            retryCount: Int = 0
        ) {
            FrequencyCapper.checkFrequencyCap(config, null, listener, notifyListener, capRetryPending, {
                retryLoadAd(context, config, adRequestId, listener, price, false, onLoadedCallback,
                    0, 0, AdCandidate(), false, AdErrorFactory.internalError, retryCount)
            }) {
                retryLoadAd(context, config, adRequestId, listener, price, notifyListener, onLoadedCallback,
                    0, 0, AdCandidate(), false, AdErrorFactory.internalError, retryCount)
            }
            ValdeRiaTracker.trackAdUnitRequest(config.placementId)
        }

        /**
         * One step of the waterfall: attempt counts polls for an SSP, index is the position in the
         * ranked list, bidsCollected turns true once the bid round is over.
         */
        fun retryLoadAd(
            context: Context, config: AdConfig2, adRequestId: String, listener: CrackleAdListener?,
            price: Double, notifyListener: Boolean, onLoadedCallback: () -> Unit, attempt: Int, index: Int,
            inAppBid: AdCandidate, bidsCollected: Boolean, lastError: AdsError, retryCount: Int
        ) {
            val ssps = synchronized(AdCacheManager.sspMap) {
                AdCacheManager.sspMap.entries
                    .filter { config.sspIds.contains(it.key) && it.key != "13" }
                    .filter { it.value.isInterstitialSupported || (bidsCollected && it.value.isBidSupported) }
                    .filter { isSspAllowed(config, it.key, maxOf(price, inAppBid.price)) }
                    .filter { !SspFreqCap.isFreqCapped(it.key, config) }
                    .takeIf { it.isNotEmpty() }
            } ?: run {
                if (attempt < 20) AdCacheManager.handler.postDelayed({
                    retryLoadAd(context, config, adRequestId, listener, price, notifyListener, onLoadedCallback,
                        attempt + 1, index, inAppBid, bidsCollected, lastError, retryCount)
                }, 200)
                else onLoadFailed(lastError, context, config, adRequestId, listener, price, notifyListener,
                    onLoadedCallback, index, 0, 0.0, inAppBid, bidsCollected, "", retryCount, null)
                return
            }
            if (config.adCount == 1 && inAppBid.network.isEmpty() && !bidsCollected) {
                val bidSsps = ssps.filter { it.value.isBidSupported }.map { it.value }.toMutableList()
                if (bidSsps.isNotEmpty()) {
                    BidManager2.requestBids(context, AuctionUtils.sortSspSelection(bidSsps, config, "", inAppBid, price).toMutableList(), config, notifyListener,
                        { error -> retryLoadAd(context, config, adRequestId, listener, price, notifyListener, onLoadedCallback,
                            attempt, index, inAppBid, true, error, retryCount) },
                        { bid -> retryLoadAd(context, config, adRequestId, listener, price, notifyListener, onLoadedCallback,
                            attempt, index, bid, true, lastError, retryCount) })
                    return
                }
            }
            val ranked = AuctionUtils.sortSspSelection(ssps.filter { !it.value.isBidSupported }.map { it.value }.toMutableList(), config, adRequestId, inAppBid, price)
            val waterfall = ranked.joinToString("") { it.ssp.name }
            if (index < ranked.size) {
                for (i in index until index + config.adCount) {
                    val sspFloorPrice = ranked.getOrNull(i) ?: continue
                    loadWithSsp(sspFloorPrice.ssp, context, config, adRequestId, listener, price, notifyListener,
                        onLoadedCallback, i, ranked.size, sspFloorPrice.floorPrice, inAppBid, bidsCollected, waterfall, retryCount, null)
                }
                return
            }
            if (CachedBidUtils.isActive(inAppBid)) {
                ssps.firstOrNull { it.key == inAppBid.network }?.let {
                    loadWithSsp(it.value, context, config, adRequestId, listener, price, notifyListener,
                        onLoadedCallback, index, ranked.size, inAppBid.price, inAppBid, bidsCollected, waterfall, retryCount, null)
                    return
                }
            }
            onLoadFailed(lastError, context, config, adRequestId, listener, price, notifyListener,
                onLoadedCallback, index, 0, 0.0, inAppBid, bidsCollected, "", retryCount, null)
        }

        /**
         * Loads from one SSP; adLoadConfig is set for the in-house SSP's ad.
         */
        fun loadWithSsp(
            ssp: SSP, context: Context, config: AdConfig2, adRequestId: String, listener: CrackleAdListener?,
            price: Double, notifyListener: Boolean, onLoadedCallback: () -> Unit, index: Int, sspCount: Int,
            cpm: Double, inAppBid: AdCandidate, bidsCollected: Boolean, waterfall: String, retryCount: Int,
            adLoadConfig: AdLoadConfig?
        ) {
            val sspValue = getSspValue(ssp.name, config)
            if (sspValue.isNotEmpty() || adLoadConfig != null) {
                val callback = InterstitialAdCallback(
                    price, index, sspCount, retryCount, System.currentTimeMillis(), context, adRequestId, ssp.name,
                    waterfall, onLoadedCallback, config, adLoadConfig, CachedBidUtils.resetBidForSsp(inAppBid, ssp.name),
                    listener, notifyListener, bidsCollected
                )
                ssp.loadInterstitialAd(
                    context, adLoadConfig?.adUnitId ?: sspValue, callback,
                    { ValdeRiaTracker.trackImpression(config.placementId, adLoadConfig, ssp.name) },
                    { revenue -> ValdeRiaTracker.trackRevenue(config.placementId, revenue, ssp.name) },
                    cpm,
                    adLoadConfig?.let { listOf(it.firstId, it.secondId, it.thirdId, it.fourthId, it.fifthId, it.sixthId) } ?: inAppBid.data,
                    AdCacheManager.resolveAdUnitId(), getSspMultiplier(ssp.name, config),
                    AdCacheManager.buildRequestExtras(context, ssp.name, sspValue, price, waterfall),
                    config.timeoutMs, config.placementId
                )
                if (!ssp.isBidSupported) SspFreqCap.recordLoad(ssp.name, config)
                ValdeRiaTracker.trackSspRequest(config.placementId, ssp.name, notifyListener)
                return
            }
            if (config.adCount == 1) {
                retryLoadAd(context, config, adRequestId, listener, price, notifyListener, onLoadedCallback,
                    0, index + 1, inAppBid, bidsCollected, AdErrorFactory.internalError, retryCount)
            } else {
                ParallelRequestCounter.incrementCounter(adRequestId)
                if (ParallelRequestCounter.getCounter(adRequestId) == minOf(sspCount, config.adCount)) {
                    ParallelRequestCounter.removeCounter(adRequestId)
                    onLoadFailed(AdErrorFactory.internalError, context, config, adRequestId, listener, price, notifyListener,
                        onLoadedCallback, index, sspCount, cpm, inAppBid, bidsCollected, waterfall, retryCount, null)
                }
            }
        }

        /**
         * Tries the in-house ad (unless this was one), then schedules at most two delayed retries;
         * only a load for a waiting request tells the listener.
         */
        fun onLoadFailed(
            adsError: AdsError, context: Context, config: AdConfig2, adRequestId: String, listener: CrackleAdListener?,
            price: Double, notifyListener: Boolean, onLoadedCallback: () -> Unit, index: Int, sspCount: Int,
            cpm: Double, inAppBid: AdCandidate, bidsCollected: Boolean, waterfall: String, retryCount: Int,
            adLoadConfig: AdLoadConfig?
        ) {
            if (adLoadConfig == null) {
                pickInHouseAd(config, maxOf(price, config.minPrice))?.let { inHouseAd ->
                    synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap["13"] }?.let { ssp ->
                        loadWithSsp(ssp, context, config, adRequestId, listener, price, notifyListener,
                            onLoadedCallback, index, sspCount, cpm, inAppBid, bidsCollected, waterfall, retryCount, inHouseAd)
                        return
                    }
                }
            }
            if (AdCacheManager.hasCapacityFor(config) && retryCount < 2) {
                AdCacheManager.handler.postDelayed({
                    loadAd(context, config, adRequestId, listener, price, retryCount = retryCount + 1)
                }, AdCacheManager.backoffDelay(retryCount + 1))
            }
            if (notifyListener) listener?.onAdFailedToLoad(adsError)
        }
    }
}

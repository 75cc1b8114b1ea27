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
        private val requestInitiated = AtomicBoolean(false)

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
            placementId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdListener? = null,
            price: Double = 0.0,
            useSspFallback: Boolean = false,
            onLoadedCallback: () -> Unit = {},
            loadIndex: Int = 0
        ) {
            FrequencyCapper.checkFrequencyCap(config, null, listener, useSspFallback, requestInitiated, {
                retryLoadAd(context, config, placementId, listener, price, false, onLoadedCallback,
                    0, 0, AdCandidate(), false, AdErrorFactory.internalError, loadIndex)
            }) {
                retryLoadAd(context, config, placementId, listener, price, useSspFallback, onLoadedCallback,
                    0, 0, AdCandidate(), false, AdErrorFactory.internalError, loadIndex)
            }
            ValdeRiaTracker.trackAdUnitRequest(config.placementId)
        }

        /**
         * One step of the waterfall: attempt counts polls for an SSP, index is the position in the
         * ranked list, isBidding turns true once the bid round is over.
         */
        fun retryLoadAd(
            context: Context, config: AdConfig2, placementId: String, listener: CrackleAdListener?,
            price: Double, useSspFallback: Boolean, onLoadedCallback: () -> Unit, attempt: Int, index: Int,
            adRequest: AdCandidate, isBidding: Boolean, lastError: AdsError, loadIndex: Int
        ) {
            val ssps = synchronized(AdCacheManager.sspMap) {
                AdCacheManager.sspMap.entries
                    .filter { config.sspIds.contains(it.key) && it.key != "13" }
                    .filter { it.value.isInterstitialSupported || (isBidding && it.value.isBidSupported) }
                    .filter { isSspAllowed(config, it.key, maxOf(price, adRequest.price)) }
                    .filter { !SspFreqCap.isFreqCapped(it.key, config) }
                    .takeIf { it.isNotEmpty() }
            } ?: run {
                if (attempt < 20) AdCacheManager.handler.postDelayed({
                    retryLoadAd(context, config, placementId, listener, price, useSspFallback, onLoadedCallback,
                        attempt + 1, index, adRequest, isBidding, lastError, loadIndex)
                }, 200)
                else onLoadFailed(lastError, context, config, placementId, listener, price, useSspFallback,
                    onLoadedCallback, index, 0, 0.0, adRequest, isBidding, "", loadIndex, null)
                return
            }
            if (config.adCount == 1 && adRequest.network.isEmpty() && !isBidding) {
                val bidSsps = ssps.filter { it.value.isBidSupported }.map { it.value }.toMutableList()
                if (bidSsps.isNotEmpty()) {
                    BidManager2.requestBids(context, AuctionUtils.sortSspSelection(bidSsps, config, "", adRequest, price).toMutableList(), config, useSspFallback,
                        { error -> retryLoadAd(context, config, placementId, listener, price, useSspFallback, onLoadedCallback,
                            attempt, index, adRequest, true, error, loadIndex) },
                        { bid -> retryLoadAd(context, config, placementId, listener, price, useSspFallback, onLoadedCallback,
                            attempt, index, bid, true, lastError, loadIndex) })
                    return
                }
            }
            val ranked = AuctionUtils.sortSspSelection(ssps.filter { !it.value.isBidSupported }.map { it.value }.toMutableList(), config, placementId, adRequest, price)
            val waterfall = ranked.joinToString("") { it.ssp.name }
            if (index < ranked.size) {
                for (i in index until index + config.adCount) {
                    val sspFloorPrice = ranked.getOrNull(i) ?: continue
                    loadWithSsp(sspFloorPrice.ssp, context, config, placementId, listener, price, useSspFallback,
                        onLoadedCallback, i, ranked.size, sspFloorPrice.floorPrice, adRequest, isBidding, waterfall, loadIndex, null)
                }
                return
            }
            if (CachedBidUtils.isActive(adRequest)) {
                ssps.firstOrNull { it.key == adRequest.network }?.let {
                    loadWithSsp(it.value, context, config, placementId, listener, price, useSspFallback,
                        onLoadedCallback, index, ranked.size, adRequest.price, adRequest, isBidding, waterfall, loadIndex, null)
                    return
                }
            }
            onLoadFailed(lastError, context, config, placementId, listener, price, useSspFallback,
                onLoadedCallback, index, 0, 0.0, adRequest, isBidding, "", loadIndex, null)
        }

        /**
         * Loads from one SSP; adLoadConfig is set for the in-house SSP's ad.
         */
        fun loadWithSsp(
            ssp: SSP, context: Context, config: AdConfig2, placementId: String, listener: CrackleAdListener?,
            price: Double, useSspFallback: Boolean, onLoadedCallback: () -> Unit, index: Int, count: Int,
            cpm: Double, adRequest: AdCandidate, isBidding: Boolean, waterfall: String, loadIndex: Int,
            adLoadConfig: AdLoadConfig?
        ) {
            val sspValue = getSspValue(ssp.name, config)
            if (sspValue.isNotEmpty() || adLoadConfig != null) {
                val callback = InterstitialAdCallback(
                    price, index, count, loadIndex, System.currentTimeMillis(), context, placementId, ssp.name,
                    waterfall, onLoadedCallback, config, adLoadConfig, CachedBidUtils.resetBidForSsp(adRequest, ssp.name),
                    listener, useSspFallback, isBidding
                )
                ssp.loadInterstitialAd(
                    context, adLoadConfig?.adUnitId ?: sspValue, callback,
                    { ValdeRiaTracker.trackImpression(config.placementId, adLoadConfig, ssp.name) },
                    { revenue -> ValdeRiaTracker.trackRevenue(config.placementId, revenue, ssp.name) },
                    cpm,
                    adLoadConfig?.let { listOf(it.firstId, it.secondId, it.thirdId, it.fourthId, it.fifthId, it.sixthId) } ?: adRequest.data,
                    AdCacheManager.resolveAdUnitId(), getSspMultiplier(ssp.name, config),
                    AdCacheManager.buildRequestExtras(context, ssp.name, sspValue, price, waterfall),
                    config.timeoutMs, config.placementId
                )
                if (!ssp.isBidSupported) SspFreqCap.recordLoad(ssp.name, config)
                ValdeRiaTracker.trackSspRequest(config.placementId, ssp.name, useSspFallback)
                return
            }
            if (config.adCount == 1) {
                retryLoadAd(context, config, placementId, listener, price, useSspFallback, onLoadedCallback,
                    0, index + 1, adRequest, isBidding, AdErrorFactory.internalError, loadIndex)
            } else {
                ParallelRequestCounter.incrementCounter(placementId)
                if (ParallelRequestCounter.getCounter(placementId) == minOf(count, config.adCount)) {
                    ParallelRequestCounter.removeCounter(placementId)
                    onLoadFailed(AdErrorFactory.internalError, context, config, placementId, listener, price, useSspFallback,
                        onLoadedCallback, index, count, cpm, adRequest, isBidding, waterfall, loadIndex, null)
                }
            }
        }

        /**
         * Tries the in-house ad (unless this was one), then schedules at most two delayed retries;
         * only a load for a waiting request tells the listener.
         */
        fun onLoadFailed(
            adsError: AdsError, context: Context, config: AdConfig2, placementId: String, listener: CrackleAdListener?,
            price: Double, useSspFallback: Boolean, onLoadedCallback: () -> Unit, index: Int, count: Int,
            cpm: Double, adRequest: AdCandidate, isBidding: Boolean, waterfall: String, loadIndex: Int,
            adLoadConfig: AdLoadConfig?
        ) {
            if (adLoadConfig == null) {
                pickInHouseAd(config, maxOf(price, config.minPrice))?.let { inHouseAd ->
                    synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap["13"] }?.let { ssp ->
                        loadWithSsp(ssp, context, config, placementId, listener, price, useSspFallback,
                            onLoadedCallback, index, count, cpm, adRequest, isBidding, waterfall, loadIndex, inHouseAd)
                        return
                    }
                }
            }
            if (AdCacheManager.hasCapacityFor(config) && loadIndex < 2) {
                AdCacheManager.handler.postDelayed({
                    loadAd(context, config, placementId, listener, price, loadIndex = loadIndex + 1)
                }, AdCacheManager.backoffDelay(loadIndex + 1))
            }
            if (useSspFallback) listener?.onAdFailedToLoad(adsError)
        }
    }
}

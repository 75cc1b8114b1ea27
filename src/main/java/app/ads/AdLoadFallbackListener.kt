package app.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.ValdeRiaTracker
import app.ads2.CachedBidUtils
import app.ads2.ParallelRequestCounter
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.Bid
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

/**
 * Listener for one network load of a waterfall across formats. It follows the AdLoadRetryListener
 * flow, but passes sspList, loadingFlag and loadOptions on to every follow-up load.
 */
class AdLoadFallbackListener(
        private val floorPrice: Double,
        private val attempt: Int,
        private val maxAttempts: Int,
        private val priority: Int,
        private val startTime: Long,
        private val context: Context,
        private val adUnitId: String,
        private val networkName: String,
        private val placement: String,
        private val sspList: List<AdType>,
        private val loadingFlag: AtomicBoolean,
        private val onLoaded: () -> Unit,
        private val onFailed: () -> Unit,
        private val adConfig: AdConfig2,
        private val loadOptions: AdLoadConfig?,
        private val network: Bid,
        private val delegate: CrackleAdViewAdListener?,
        private val sspEnabled: Boolean,
        private val useCache : Boolean,
        ) : CrackleAdViewAdListener {
    /**
     * Any attempts value other than 1 means parallel requests. A success clears this ad unit's
     * failure count.
     */
    override fun onAdLoaded(ecpm: Double) {
        if (adConfig.adCount != 1)
            ParallelRequestCounter.removeCounter(adUnitId)
        CachedBidUtils.cacheBid(network, networkName)
        // The onLoaded callback runs only when SSP is enabled. The bid is cached either way.
        if (sspEnabled) {
            onLoaded()
        }

        ValdeRiaTracker.trackLoadSuccess(startTime, adConfig.placementId, sspEnabled, networkName)
    }

    override fun onAdFailedToLoad(p0: tech.jalvalor.core_sdk.AdsError) {
        CrackleAdLoader.waterfallLoader.run {
            // Failures of network "13" are reported without any fallback.
            if (networkName == "13")
            // The attempt, cache and parallel checks are skipped, so this runs even in parallel
            // mode without touching the counter.
            notifyUnifiedLoadFailed(
                p0,
                context,
                sspList,
                adConfig,
                adUnitId,
                delegate,
                floorPrice,
                sspEnabled,
                loadingFlag,
                onLoaded,
                onFailed,
                attempt, maxAttempts, 0.0,
                network,
                useCache,
                placement,
                priority,
                loadOptions
            )
            else if (adConfig.adCount == 1) {
                // The lock covers only the lookup in the shared map. The load runs outside it.
                val cachedSsp = AdCacheManager.sspMap.let { sspMap -> synchronized(sspMap) { sspMap[network.network] } }
                // In single-attempt mode, an active cached bid from a different network has its
                // SSP tried with sspCache = true. If sspMap has no entry for that network, the
                // next attempt or the failure report follows.
                if (sspEnabled && CachedBidUtils.isActive(network) && network.network != networkName && cachedSsp != null) {
                    cachedSsp.let {
                        loadUnifiedSsp(
                            it,
                            context,
                            sspList,
                            adConfig,
                            adUnitId,
                            delegate,
                            floorPrice,
                            true,
                            loadingFlag,
                            onLoaded,
                            onFailed,
                            attempt, maxAttempts,
                            network.price,
                            network, useCache, placement, priority, loadOptions
                        )
                    }
                } else {
                    // Attempt is zero-based. With maxAttempts 3, attempts 0 and 1 move on, and
                    // attempt 2 is the last.
                    if (attempt < maxAttempts - 1) {
                        loadUnifiedWaterfall(
                            context, sspList, adConfig, adUnitId, delegate,
                            floorPrice, sspEnabled, loadingFlag, onLoaded, onFailed, 0, attempt + 1,
                            network,
                            useCache,
                            AdErrorFactory.internalError,
                            priority
                        )
                    } else {
                        // On the last attempt an active cached bid is tried even without SSP
                        // enabled, with sspEnabled as sspCache.
                        if (CachedBidUtils.isActive(network) && network.network != networkName && cachedSsp != null) {
                            cachedSsp.let {
                                loadUnifiedSsp(
                                    it,
                                    context,
                                    sspList,
                                    adConfig,
                                    adUnitId,
                                    delegate,
                                    floorPrice,
                                    sspEnabled,
                                    loadingFlag,
                                    onLoaded,
                                    onFailed,
                                    attempt, maxAttempts,
                                    network.price,
                                    network,
                                    useCache, placement, priority, loadOptions
                                )
                            }
                        } else
                            notifyUnifiedLoadFailed(
                                p0,
                                context,
                                sspList,
                                adConfig,
                                adUnitId,
                                delegate,
                                floorPrice,
                                sspEnabled,
                                loadingFlag,
                                onLoaded,
                                onFailed,
                                attempt, maxAttempts, 0.0,
                                network,
                                useCache,
                                placement,
                                priority,
                                loadOptions
                            )
                    }
                }
            } else {
                // Parallel requests: the failure is reported once all of them have failed.
                ParallelRequestCounter.incrementCounter(adUnitId)
                // The failure reports only when the count equals min(maxAttempts, attempts). For
                // example, with maxAttempts 2 and attempts 4, the second failure reports and
                // clears the counter.
                if (ParallelRequestCounter.getCounter(adUnitId) == min(maxAttempts, adConfig.adCount)) {
                    ParallelRequestCounter.removeCounter(adUnitId)
                    notifyUnifiedLoadFailed(
                        p0,
                        context,
                        sspList,
                        adConfig,
                        adUnitId,
                        delegate,
                        floorPrice,
                        sspEnabled,
                        loadingFlag,
                        onLoaded,
                        onFailed,
                        attempt, maxAttempts,
                        0.0,
                        network,
                        useCache,
                        placement,
                        priority,
                        loadOptions
                    )
                }
            }

            // Runs for every failure, including network "13" and failures that led to another
            // load.
            ValdeRiaTracker.trackFailedToLoad(startTime, adConfig.placementId, networkName)

        }

    }

    /**
     * Clicks go to the delegate, and are dropped when it is null.
     */
    override fun onAdClicked() {
        delegate?.onAdClicked()
    }

}

package app.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.ValdeRiaTracker
import app.ads2.CachedBidUtils
import app.ads2.ParallelRequestCounter
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.Bid
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import kotlin.math.min

/**
 * Listener for one network load of a waterfall. On failure it falls back to the cached SSP bid,
 * moves on to the next waterfall attempt or reports the failure.
 */
class AdLoadRetryListener(
    private val floorPrice: Double,
    private val attempt: Int,
    private val maxAttempts: Int,
    private val priority: Int,
    private val startTime: Long,
    private val context: Context,
    private val adUnitId: String,
    private val networkName: String,
    private val sspPlacementId: String,
    private val onLoaded: () -> Unit,
    private val onFailed: () -> Unit,
    private val adConfig: AdConfig2,
    private val network: Bid,
    private val delegate: CrackleAdViewAdListener?,
    private val sspEnabled: Boolean,
    private val preload : Boolean
) : CrackleAdViewAdListener {

    override fun onAdLoaded(ecpm: Double) {
        // Any attempts value other than 1 means parallel requests. A success clears this ad unit's
        // failure count, so later failures of the other requests count from zero.
        if (adConfig.adCount != 1)
            ParallelRequestCounter.removeCounter(adUnitId)
        CachedBidUtils.cacheBid(network, networkName)

        // The onLoaded callback runs only when SSP is enabled. Otherwise success is only cached
        // and tracked here.
        if (sspEnabled) {
            onLoaded()
        }

        ValdeRiaTracker.trackLoadSuccess(startTime, adConfig.placementId, sspEnabled, networkName)
    }

    override fun onAdFailedToLoad(p0: AdsError) {
        CrackleAdLoader.waterfallLoader.run {
            if (adConfig.adCount == 1) {
                // Only the map lookup holds the lock. The SSP load runs outside it.
                val cachedSsp = AdCacheManager.sspMap.let { sspMap -> synchronized(sspMap) { sspMap[network.network] } }
                // In single-attempt mode, an active cached bid from a different network has its
                // SSP tried first, marked as a cache load. If sspMap has no entry for that
                // network, the next attempt or the failure report follows.
                if (sspEnabled && CachedBidUtils.isActive(network) && network.network != networkName && cachedSsp != null) {
                    cachedSsp.let {
                        loadNativeSsp(
                            it,
                            context,
                            adConfig,
                            adUnitId,
                            delegate,
                            floorPrice,
                            true,
                            onLoaded,
                            onFailed,
                            attempt, maxAttempts,
                            network.price,
                            network,
                            preload, sspPlacementId, priority
                        )
                    }
                } else {
                    // Attempt is zero-based. With maxAttempts 3, attempts 0 and 1 move on to the
                    // next waterfall attempt, and attempt 2 is the last.
                    if (attempt < maxAttempts - 1) {
                        loadNativeWaterfall(
                            context, adConfig, adUnitId, delegate,
                            floorPrice, sspEnabled, onLoaded, onFailed, 0, attempt + 1,
                            network,
                            preload,
                            AdErrorFactory.internalError,
                            priority
                        )
                    } else {
                        // On the last attempt the cached bid is tried even without SSP enabled.
                        // sspEnabled is then passed through as sspCache.
                        if (CachedBidUtils.isActive(network) && network.network != networkName && cachedSsp != null) {
                            cachedSsp.let {
                                loadNativeSsp(
                                    it,
                                    context,
                                    adConfig,
                                    adUnitId,
                                    delegate,
                                    floorPrice,
                                    sspEnabled,
                                    onLoaded,
                                    onFailed,
                                    attempt,
                                    maxAttempts,
                                    network.price,
                                    network,
                                    preload, sspPlacementId, priority
                                )
                            }
                        } else
                            notifyNativeLoadFailed(
                                p0, context, adConfig, adUnitId,
                                delegate, floorPrice, sspEnabled, onFailed, retryCount = priority
                            )
                    }
                }
            } else {
                // Parallel requests: the failure is reported once all of them have failed.
                ParallelRequestCounter.incrementCounter(adUnitId)
                // The check uses equality, so only the failure that reaches the count reports. For
                // example, with maxAttempts 5 and attempts 3, the third failure reports once and
                // clears the counter.
                if (ParallelRequestCounter.getCounter(adUnitId) == min(maxAttempts, adConfig.adCount)) {
                    ParallelRequestCounter.removeCounter(adUnitId)
                    notifyNativeLoadFailed(
                        p0, context, adConfig, adUnitId,
                        delegate, floorPrice, sspEnabled, onFailed, retryCount = priority
                    )
                }
            }


            // Every failure is tracked, including those that started a further load.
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

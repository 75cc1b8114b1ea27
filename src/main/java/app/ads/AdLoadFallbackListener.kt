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
 * flow, but passes adFormats, isFirstAdRequest and cachedAdConfig on to every follow-up load.
 */
class AdLoadFallbackListener(
        private val floorPrice: Double,
        private val attempt: Int,
        private val sspCount: Int,
        private val retryCount: Int,
        private val startTime: Long,
        private val context: Context,
        private val adRequestId: String,
        private val networkName: String,
        private val sspNames: String,
        private val adFormats: List<AdType>,
        private val isFirstAdRequest: AtomicBoolean,
        private val onLoaded: () -> Unit,
        private val onFailed: () -> Unit,
        private val adConfig: AdConfig2,
        private val cachedAdConfig: AdLoadConfig?,
        private val bid: Bid,
        private val delegate: CrackleAdViewAdListener?,
        private val notifyListener: Boolean,
        private val bidsCollected : Boolean,
        ) : CrackleAdViewAdListener {
    /**
     * Any attempts value other than 1 means parallel requests. A success clears this ad unit's
     * failure count.
     */
    override fun onAdLoaded(ecpm: Double) {
        if (adConfig.adCount != 1)
            ParallelRequestCounter.removeCounter(adRequestId)
        CachedBidUtils.cacheBid(bid, networkName)
        // The onLoaded callback runs only when notifyListener is set. The bid is cached either way.
        if (notifyListener) {
            onLoaded()
        }

        ValdeRiaTracker.trackLoadSuccess(startTime, adConfig.placementId, notifyListener, networkName)
    }

    override fun onAdFailedToLoad(adsError: tech.jalvalor.core_sdk.AdsError) {
        CrackleAdLoader.waterfallLoader.run {
            // Failures of network "13" are reported without any fallback.
            if (networkName == "13")
            // The attempt, cache and parallel checks are skipped, so this runs even in parallel
            // mode without touching the counter.
            notifyUnifiedLoadFailed(
                adsError,
                context,
                adFormats,
                adConfig,
                adRequestId,
                delegate,
                floorPrice,
                notifyListener,
                isFirstAdRequest,
                onLoaded,
                onFailed,
                attempt, sspCount, 0.0,
                bid,
                bidsCollected,
                sspNames,
                retryCount,
                cachedAdConfig
            )
            else if (adConfig.adCount == 1) {
                // The lock covers only the lookup in the shared map. The load runs outside it.
                val cachedSsp = AdCacheManager.sspMap.let { sspMap -> synchronized(sspMap) { sspMap[bid.network] } }
                // In single-attempt mode, an active cached bid from a different network has its
                // SSP tried with notifyListener = true. If sspMap has no entry for that network, the
                // next attempt or the failure report follows.
                if (notifyListener && CachedBidUtils.isActive(bid) && bid.network != networkName && cachedSsp != null) {
                    cachedSsp.let {
                        loadUnifiedSsp(
                            it,
                            context,
                            adFormats,
                            adConfig,
                            adRequestId,
                            delegate,
                            floorPrice,
                            true,
                            isFirstAdRequest,
                            onLoaded,
                            onFailed,
                            attempt, sspCount,
                            bid.price,
                            bid, bidsCollected, sspNames, retryCount, cachedAdConfig
                        )
                    }
                } else {
                    // Attempt is zero-based. With sspCount 3, attempts 0 and 1 move on, and
                    // attempt 2 is the last.
                    if (attempt < sspCount - 1) {
                        loadUnifiedWaterfall(
                            context, adFormats, adConfig, adRequestId, delegate,
                            floorPrice, notifyListener, isFirstAdRequest, onLoaded, onFailed, 0, attempt + 1,
                            bid,
                            bidsCollected,
                            AdErrorFactory.internalError,
                            retryCount
                        )
                    } else {
                        // On the last attempt an active cached bid is tried even without
                        // notifyListener, which is passed through as it is.
                        if (CachedBidUtils.isActive(bid) && bid.network != networkName && cachedSsp != null) {
                            cachedSsp.let {
                                loadUnifiedSsp(
                                    it,
                                    context,
                                    adFormats,
                                    adConfig,
                                    adRequestId,
                                    delegate,
                                    floorPrice,
                                    notifyListener,
                                    isFirstAdRequest,
                                    onLoaded,
                                    onFailed,
                                    attempt, sspCount,
                                    bid.price,
                                    bid,
                                    bidsCollected, sspNames, retryCount, cachedAdConfig
                                )
                            }
                        } else
                            notifyUnifiedLoadFailed(
                                adsError,
                                context,
                                adFormats,
                                adConfig,
                                adRequestId,
                                delegate,
                                floorPrice,
                                notifyListener,
                                isFirstAdRequest,
                                onLoaded,
                                onFailed,
                                attempt, sspCount, 0.0,
                                bid,
                                bidsCollected,
                                sspNames,
                                retryCount,
                                cachedAdConfig
                            )
                    }
                }
            } else {
                // Parallel requests: the failure is reported once all of them have failed.
                ParallelRequestCounter.incrementCounter(adRequestId)
                // The failure reports only when the count equals min(sspCount, attempts). For
                // example, with sspCount 2 and attempts 4, the second failure reports and
                // clears the counter.
                if (ParallelRequestCounter.getCounter(adRequestId) == min(sspCount, adConfig.adCount)) {
                    ParallelRequestCounter.removeCounter(adRequestId)
                    notifyUnifiedLoadFailed(
                        adsError,
                        context,
                        adFormats,
                        adConfig,
                        adRequestId,
                        delegate,
                        floorPrice,
                        notifyListener,
                        isFirstAdRequest,
                        onLoaded,
                        onFailed,
                        attempt, sspCount,
                        0.0,
                        bid,
                        bidsCollected,
                        sspNames,
                        retryCount,
                        cachedAdConfig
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

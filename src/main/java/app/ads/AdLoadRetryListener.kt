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
    private val sspCount: Int,
    private val retryCount: Int,
    private val startTime: Long,
    private val context: Context,
    private val adRequestId: String,
    private val networkName: String,
    private val sspNames: String,
    private val onLoaded: () -> Unit,
    private val onFailed: () -> Unit,
    private val adConfig: AdConfig2,
    private val bid: Bid,
    private val delegate: CrackleAdViewAdListener?,
    private val notifyListener: Boolean,
    private val bidsCollected : Boolean
) : CrackleAdViewAdListener {

    override fun onAdLoaded(ecpm: Double) {
        // Any attempts value other than 1 means parallel requests. A success clears this ad unit's
        // failure count, so later failures of the other requests count from zero.
        if (adConfig.adCount != 1)
            ParallelRequestCounter.removeCounter(adRequestId)
        CachedBidUtils.cacheBid(bid, networkName)

        // The onLoaded callback runs only when notifyListener is set. Otherwise success is only cached
        // and tracked here.
        if (notifyListener) {
            onLoaded()
        }

        ValdeRiaTracker.trackLoadSuccess(startTime, adConfig.placementId, notifyListener, networkName)
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        CrackleAdLoader.waterfallLoader.run {
            if (adConfig.adCount == 1) {
                // Only the map lookup holds the lock. The SSP load runs outside it.
                val cachedSsp = AdCacheManager.sspMap.let { sspMap -> synchronized(sspMap) { sspMap[bid.network] } }
                // In single-attempt mode, an active cached bid from a different network has its
                // SSP tried first, with notifyListener = true. If sspMap has no entry for that
                // network, the next attempt or the failure report follows.
                if (notifyListener && CachedBidUtils.isActive(bid) && bid.network != networkName && cachedSsp != null) {
                    cachedSsp.let {
                        loadNativeSsp(
                            it,
                            context,
                            adConfig,
                            adRequestId,
                            delegate,
                            floorPrice,
                            true,
                            onLoaded,
                            onFailed,
                            attempt, sspCount,
                            bid.price,
                            bid,
                            bidsCollected, sspNames, retryCount
                        )
                    }
                } else {
                    // Attempt is zero-based. With sspCount 3, attempts 0 and 1 move on to the
                    // next waterfall attempt, and attempt 2 is the last.
                    if (attempt < sspCount - 1) {
                        loadNativeWaterfall(
                            context, adConfig, adRequestId, delegate,
                            floorPrice, notifyListener, onLoaded, onFailed, 0, attempt + 1,
                            bid,
                            bidsCollected,
                            AdErrorFactory.internalError,
                            retryCount
                        )
                    } else {
                        // On the last attempt the cached bid is tried even without notifyListener.
                        // notifyListener is then passed through as it is.
                        if (CachedBidUtils.isActive(bid) && bid.network != networkName && cachedSsp != null) {
                            cachedSsp.let {
                                loadNativeSsp(
                                    it,
                                    context,
                                    adConfig,
                                    adRequestId,
                                    delegate,
                                    floorPrice,
                                    notifyListener,
                                    onLoaded,
                                    onFailed,
                                    attempt,
                                    sspCount,
                                    bid.price,
                                    bid,
                                    bidsCollected, sspNames, retryCount
                                )
                            }
                        } else
                            notifyNativeLoadFailed(
                                adsError, context, adConfig, adRequestId,
                                delegate, floorPrice, notifyListener, onFailed, retryCount = retryCount
                            )
                    }
                }
            } else {
                // Parallel requests: the failure is reported once all of them have failed.
                ParallelRequestCounter.incrementCounter(adRequestId)
                // The check uses equality, so only the failure that reaches the count reports. For
                // example, with sspCount 5 and attempts 3, the third failure reports once and
                // clears the counter.
                if (ParallelRequestCounter.getCounter(adRequestId) == min(sspCount, adConfig.adCount)) {
                    ParallelRequestCounter.removeCounter(adRequestId)
                    notifyNativeLoadFailed(
                        adsError, context, adConfig, adRequestId,
                        delegate, floorPrice, notifyListener, onFailed, retryCount = retryCount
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

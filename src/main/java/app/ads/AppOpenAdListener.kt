package app.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.ValdeRiaTracker
import app.ads2.CachedBidUtils
import app.ads2.FrequencyCapper
import app.ads2.ParallelRequestCounter
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Listener for one app-open load attempt on currentNetwork. It carries the retry state (attempt,
 * sspCount, bid) so failures can start the next attempt.
 */
class AppOpenAdListener(
    val minPrice: Double,
    val attempt: Int,
    val sspCount: Int,
    val retryCount: Int,
    val startTime: Long,
    val context: Context,
    val adRequestId: String,
    val currentNetwork: String,
    val sspNames: String,
    val onLoaded: (() -> Unit),
    val config: AdConfig2,
    val bid: AdCandidate,
    val listener: CrackleAdListener?,
    val notifyListener: Boolean,
    val bidsCollected: Boolean
) : CrackleAdListener {
    override fun onAdClicked() {
        ValdeRiaTracker.trackClick(currentNetwork, null)
        listener?.onAdClicked()
    }

    /**
     * Refill before forwarding the dismissal, so the next ad starts loading while the caller
     * handles the event.
     */
    override fun onAdDismissed() {
        // start loading the next ad if the cache allows it
        if (AdCacheManager.hasCapacityFor(config)) {
            CrackleAppOpenAd.loader.loadAppOpenAd(
                context, config, adRequestId, listener, minPrice
            )
        }
        listener?.onAdDismissed()
    }

    override fun onAdDisplayed() {
        FrequencyCapper.updateFrequencyCap(config)
        listener?.onAdDisplayed()
    }

    /**
     * Only one of these runs per failure: cached-bid SSP, next attempt, or failure notice. In
     * parallel mode it is the counter check instead.
     */
    override fun onAdFailedToLoad(adsError: AdsError) {
        if (config.adCount == 1) {
            // With notifyListener set, an active cached bid from another network is tried before any
            // further attempt. It is passed with notifyListener forced to true.
            if (notifyListener && CachedBidUtils.isActive(bid) && bid.network != currentNetwork) {
                // continue with the SSP of the cached bid
                val nextSsp = AdCacheManager.sspMap.let { synchronized(it) { it[bid.network] } }
                nextSsp?.let { currentSsp ->
                    CrackleAppOpenAd.loader.loadSingleSsp(
                        currentSsp,
                        context,
                        config,
                        adRequestId,
                        listener,
                        minPrice,
                        true,
                        onLoaded,
                        attempt,
                        sspCount,
                        bid.price,
                        bid,
                        bidsCollected,
                        sspNames,
                        retryCount
                    )
                }
            } else {
                // attempt is zero-based. With sspCount = 3, attempts 0 and 1 retry, and attempt
                // 2 falls through.
                if (attempt < sspCount - 1) {
                    CrackleAppOpenAd.loader.tryLoadSsps(
                        context,
                        config,
                        adRequestId,
                        listener,
                        minPrice,
                        notifyListener,
                        onLoaded,
                        0,
                        attempt + 1,
                        bid,
                        bidsCollected,
                        adsError = AdErrorFactory.internalError,
                        retryCount = retryCount
                    )
                }
                // out of attempts: fall back to the SSP of the cached bid if it differs from the current one
                else if (CachedBidUtils.isActive(bid) && bid.network != currentNetwork) {
                    val nextSsp = AdCacheManager.sspMap.let { synchronized(it) { it[bid.network] } }
                    nextSsp?.let { currentSsp ->
                        CrackleAppOpenAd.loader.loadSingleSsp(
                            currentSsp,
                            context,
                            config,
                            adRequestId,
                            listener,
                            minPrice,
                            notifyListener,
                            onLoaded,
                            attempt,
                            sspCount,
                            bid.price,
                            bid,
                            bidsCollected,
                            sspNames,
                            retryCount = retryCount
                        )
                    }
                } else {
                    CrackleAppOpenAd.loader.notifyLoadFailure(
                        adsError, context, config, adRequestId, listener, minPrice, notifyListener, retryCount
                    )
                }
            }
        } else {
            // report the failure once the failure count reaches the number of parallel requests
            ParallelRequestCounter.incrementCounter(adRequestId)
            // Checked with == so the failure is reported only once per round. Example:
            // parallelRequests 5, sspCount 3 reports after the 3rd failure.
            if (ParallelRequestCounter.getCounter(adRequestId) == minOf(
                    sspCount, config.adCount
                )
            ) {
                // Reset before notifying, so the next round counts from zero.
                ParallelRequestCounter.removeCounter(adRequestId)
                CrackleAppOpenAd.loader.notifyLoadFailure(
                    adsError, context, config, adRequestId, listener, minPrice, notifyListener, retryCount
                )
            }
        }
        // Recorded on every failure, including ones that lead to a retry.
        ValdeRiaTracker.trackFailedToLoad(startTime, config.placementId, currentNetwork)
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        // start loading the next ad if the cache allows it
        if (AdCacheManager.hasCapacityFor(config)) {
            CrackleAppOpenAd.loader.loadAppOpenAd(
                context, config, adRequestId, listener, minPrice
            )
        }

        listener?.onAdFailedToShow(adsError)
    }

    override fun onAdLoaded(price: Double) {
        // The counter is only kept in parallel mode. A success ends that round's failure count.
        if (config.adCount != 1) {
            ParallelRequestCounter.removeCounter(adRequestId)
        }
        // The winning network is cached with the bid, so a later failure can fall back to it.
        CachedBidUtils.cacheBid(bid, currentNetwork)
        // onLoaded is only invoked with notifyListener.
        if (notifyListener) {
            onLoaded()
        }
        ValdeRiaTracker.trackLoadSuccess(startTime, config.placementId, notifyListener, currentNetwork)
    }

}

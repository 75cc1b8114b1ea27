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
 * maxAttempts, adRequest) so failures can start the next attempt.
 */
class AppOpenAdListener(
    val price: Double,
    val attempt: Int,
    val maxAttempts: Int,
    val priority: Int,
    val startTime: Long,
    val context: Context,
    val adUnitId: String,
    val currentNetwork: String,
    val adSlot: String,
    val onLoaded: (() -> Unit),
    val config: AdConfig2,
    val adRequest: AdCandidate,
    val listener: CrackleAdListener?,
    val preload: Boolean,
    val bidding: Boolean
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
                context, config, adUnitId, listener, price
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
            // While preloading, an active cached bid from another network is tried before any
            // further attempt. It is passed with preload forced to true.
            if (preload && CachedBidUtils.isActive(adRequest) && adRequest.network != currentNetwork) {
                // continue with the SSP of the cached bid
                val nextSsp = AdCacheManager.sspMap.let { synchronized(it) { it[adRequest.network] } }
                nextSsp?.let { currentSsp ->
                    CrackleAppOpenAd.loader.loadSingleSsp(
                        currentSsp,
                        context,
                        config,
                        adUnitId,
                        listener,
                        price,
                        true,
                        onLoaded,
                        attempt,
                        maxAttempts,
                        adRequest.price,
                        adRequest,
                        bidding,
                        adSlot,
                        priority
                    )
                }
            } else {
                // attempt is zero-based. With maxAttempts = 3, attempts 0 and 1 retry, and attempt
                // 2 falls through.
                if (attempt < maxAttempts - 1) {
                    CrackleAppOpenAd.loader.tryLoadSsps(
                        context,
                        config,
                        adUnitId,
                        listener,
                        price,
                        preload,
                        onLoaded,
                        0,
                        attempt + 1,
                        adRequest,
                        bidding,
                        adsError = AdErrorFactory.internalError,
                        retryCount = priority
                    )
                }
                // out of attempts: fall back to the SSP of the cached bid if it differs from the current one
                else if (CachedBidUtils.isActive(adRequest) && adRequest.network != currentNetwork) {
                    val nextSsp = AdCacheManager.sspMap.let { synchronized(it) { it[adRequest.network] } }
                    nextSsp?.let { currentSsp ->
                        CrackleAppOpenAd.loader.loadSingleSsp(
                            currentSsp,
                            context,
                            config,
                            adUnitId,
                            listener,
                            price,
                            preload,
                            onLoaded,
                            attempt,
                            maxAttempts,
                            adRequest.price,
                            adRequest,
                            bidding,
                            adSlot,
                            retryCount = priority
                        )
                    }
                } else {
                    CrackleAppOpenAd.loader.notifyLoadFailure(
                        adsError, context, config, adUnitId, listener, price, preload, priority
                    )
                }
            }
        } else {
            // report the failure once the failure count reaches the number of parallel requests
            ParallelRequestCounter.incrementCounter(adUnitId)
            // Checked with == so the failure is reported only once per round. Example:
            // parallelRequests 5, maxAttempts 3 reports after the 3rd failure.
            if (ParallelRequestCounter.getCounter(adUnitId) == minOf(
                    maxAttempts, config.adCount
                )
            ) {
                // Reset before notifying, so the next round counts from zero.
                ParallelRequestCounter.removeCounter(adUnitId)
                CrackleAppOpenAd.loader.notifyLoadFailure(
                    adsError, context, config, adUnitId, listener, price, preload, priority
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
                context, config, adUnitId, listener, price
            )
        }

        listener?.onAdFailedToShow(adsError)
    }

    override fun onAdLoaded(price: Double) {
        // The counter is only kept in parallel mode. A success ends that round's failure count.
        if (config.adCount != 1) {
            ParallelRequestCounter.removeCounter(adUnitId)
        }
        // The winning network is cached with the bid, so a later failure can fall back to it.
        CachedBidUtils.cacheBid(adRequest, currentNetwork)
        // onLoaded is only invoked for preloads.
        if (preload) {
            onLoaded()
        }
        ValdeRiaTracker.trackLoadSuccess(startTime, config.placementId, preload, currentNetwork)
    }

}

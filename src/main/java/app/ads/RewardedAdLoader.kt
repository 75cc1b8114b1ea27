/*
 * Loads a rewarded ad through a waterfall of SSPs taken from the shared AdCacheManager.sspMap,
 * passing all request state along as parameters. loadRewardedAd runs the frequency check, and each
 * branch of that check enters loadWaterfall. loadWaterfall filters the SSPs and may run one
 * BidManager2 auction whose callbacks re-enter it. It then starts up to adCount requests from the
 * sorted non-bid SSPs through loadFromSsp, or falls back to a cached bid. When nothing can load,
 * reportFailure tries an in-house ad through SSP "13", schedules a delayed restart while
 * retryCount is below 2, and reports to the listener only when notifyListener is set.
 */
package app.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.ValdeRiaTracker
import app.ads2.AuctionUtils
import app.ads2.FrequencyCapper
import app.ads2.ParallelRequestCounter
import app.ads2.SspFreqCap
import app.ads2.CachedBidUtils
import app.ads2.getSspMultiplier
import app.ads2.getSspValue
import app.ads2.isSspAllowed
import app.ads2.pickInHouseAd
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.Bid
import tech.jalvalor.core_sdk.core.BidManager2
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Has no fields, so separate loads share only the global state in AdCacheManager,
 * ParallelRequestCounter and SspFreqCap.
 */
class RewardedAdLoader {
    fun loadRewardedAd(
        activity: Context,
        adUnitInfo: AdUnitInfo,
        requestId: String = System.currentTimeMillis().toString(),
        listener: CrackleAdListener? = null,
        rewardListener: CrackleUserRewardListener? = null,
        minPrice: Double = 0.0,
        notifyListener: Boolean = false,
        onAdLoaded: () -> Unit = {},
        retryCount: Int = 0,
    ) {
        // Both branches start a fresh waterfall at pollAttempt 0 and index 0 with an empty Bid. The
        // capped branch always passes notifyListener as false.
        FrequencyCapper.checkFrequencyCap(
            adUnitInfo, null, listener, notifyListener, CrackleRewardedAd.capRetryPending,
            cacheFunc = {
                retryAfterError(
                    activity,
                    adUnitInfo,
                    requestId,
                    listener,
                    rewardListener,
                    minPrice,
                    onAdLoaded,
                    retryCount
                )
            },
            func = {
                loadAfterNoBid(
                    activity,
                    adUnitInfo,
                    requestId,
                    listener,
                    rewardListener,
                    minPrice,
                    notifyListener,
                    onAdLoaded,
                    retryCount
                )
            }
        )
        // Runs after the hand-off to FrequencyCapper, so the request is tracked whichever branch
        // is chosen.
        ValdeRiaTracker.trackAdUnitRequest(adUnitInfo.placementId)
    }
    /**
     * Passed to FrequencyCapper as cacheFunc.
     */
    private fun retryAfterError(
        activity: Context,
        adUnitInfo: AdUnitInfo,
        requestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        minPrice: Double,
        onAdLoaded: () -> Unit,
        retryCount: Int
    ) {
        // Same as loadAfterNoBid except notifyListener is forced to false, so a final failure from here
        // never reaches listener.onAdFailedToLoad.
        loadWaterfall(
            activity, adUnitInfo, requestId, listener,
            rewardListener, minPrice, false, onAdLoaded, 0,
            0, Bid(),
            false, AdErrorFactory.internalError, retryCount
        )
    }
    /**
     * Passed to FrequencyCapper as func, and it keeps the caller's notifyListener.
     */
    private fun loadAfterNoBid(
        activity: Context,
        adUnitInfo: AdUnitInfo,
        requestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        minPrice: Double,
        notifyListener: Boolean,
        onAdLoaded: () -> Unit,
        retryCount: Int
    ) {
        loadWaterfall(
            activity, adUnitInfo, requestId, listener,
            rewardListener, minPrice, notifyListener, onAdLoaded, 0,
            0, Bid(),
            false, AdErrorFactory.internalError, retryCount
        )
    }
    /**
     * pollAttempt counts empty-list polls, index is the position in the sorted non-bid list, and
     * bidsCollected becomes true once the bid auction has finished with either result.
     */
    fun loadWaterfall(
        activity: Context,
        adUnitInfo: AdUnitInfo,
        requestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        minPrice: Double,
        notifyListener: Boolean,
        onAdLoaded: () -> Unit,
        pollAttempt: Int,
        index: Int,
        bid: Bid,
        bidsCollected: Boolean,
        lastError: AdsError,
        retryCount: Int
    ) {
        // Filters while holding the sspMap monitor, so code that locks the same map cannot change
        // it mid-read. The lock is released before any load starts.
        val sortedFiltered = synchronized(AdCacheManager.sspMap) {
            // Drops SSPs not configured for this unit, and always drops "13", which reportFailure
            // uses for in-house ads. SSPs that are only bid-capable join once bidsCollected is
            // true. isSspAllowed gets the higher of minPrice and bid.price; for example, minPrice
            // 0.5 and bid.price 1.2 check every SSP against 1.2.
            AdCacheManager.sspMap.entries
                .filter { adUnitInfo.sspIds.contains(it.key) && it.key != "13" }
                .filter { (it.value.isRewardedSupported || (bidsCollected && it.value.isBidSupported)) }
                .filter { isSspAllowed(adUnitInfo, it.key, maxOf(minPrice, bid.price)) }
                .filter { !SspFreqCap.isFreqCapped(it.key, adUnitInfo) }
                .takeIf { it.isNotEmpty() }
        } ?: run {
            // No SSP available yet: poll again up to 20 times before giving up
            if (pollAttempt < 20)
                // Re-polls every 200 ms with the same index, bid and bidsCollected. Twenty polls
                // mean about 4 seconds of waiting before reportFailure.
                AdCacheManager.handler.postDelayed(
                    {
                        loadWaterfall(
                            activity, adUnitInfo, requestId, listener,
                            rewardListener, minPrice, notifyListener, onAdLoaded,
                            pollAttempt + 1, index, bid, bidsCollected, lastError, retryCount
                        )
                    }, 200
                )
            else
                reportFailure(
                    lastError, activity, adUnitInfo, requestId, listener,
                    rewardListener, minPrice, notifyListener, onAdLoaded, index,
                    0, 0.0, bid, bidsCollected, "", retryCount, null
                )
            // run is inline, so this return leaves loadWaterfall itself.
            return
        }
        // The auction runs at most once per waterfall. Only single-request units with no bid yet
        // qualify, and both callbacks re-enter with bidsCollected true, so this branch is then
        // skipped.
        if (adUnitInfo.adCount == 1 && bid.network.isEmpty() && !bidsCollected) {
            // Since bidsCollected is false here, a bid-capable SSP reaches this list only if it
            // also has isRewardedSupported.
            val bidSsps = sortedFiltered
                .filter { it.value.isBidSupported }
                .map { it.value }
                .toMutableList()
            if (bidSsps.isNotEmpty()) {
                val sortedBidSsps = AuctionUtils.sortSspSelection(bidSsps, adUnitInfo, "", bid, minPrice).toMutableList()
                // The first callback gives an AdsError, which becomes lastError while the current
                // bid is kept. The second gives a Bid that replaces bid, with lastError left
                // unchanged. Both re-enter with bidsCollected true.
                BidManager2.requestBids(
                    activity, sortedBidSsps, adUnitInfo, notifyListener,
                    {
                        loadBidAd(
                            activity, adUnitInfo, requestId, listener,
                            rewardListener, minPrice, notifyListener, onAdLoaded,
                            pollAttempt, index, bid, retryCount, it
                        )
                    },
                    {
                        loadAfterFailure(
                            activity, adUnitInfo, requestId, listener,
                            rewardListener, minPrice, notifyListener, onAdLoaded,
                            pollAttempt, index, lastError, retryCount, it
                        )
                    }
                )
                // The waterfall resumes only through one of the two auction callbacks.
                return
            }
        }
        // Bid-capable SSPs are left out here and can only be reached through the cached-bid branch
        // below.
        val nonBidSsps = sortedFiltered.filter { !it.value.isBidSupported }.map { it.value }.toMutableList()
        val sortedNonBidSsps = AuctionUtils.sortSspSelection(nonBidSsps, adUnitInfo, requestId, bid, minPrice)
        // The names are joined with no separator and go to the request extras and the listener
        // wrapper.
        val sspNames = sortedNonBidSsps.joinToString("") { it.ssp.name }
        // Starts a batch of adCount requests beginning at index, and entries past the list end are
        // skipped. Example: with 2 sorted SSPs, index 0 and adCount 3, SSPs 0 and 1 load and i = 2
        // is skipped.
        if (index < sortedNonBidSsps.size) {
            val endIndex = index + adUnitInfo.adCount
            for (i in index until endIndex) {
                val sspFloorPrice = sortedNonBidSsps.getOrNull(i) ?: continue
                loadFromSsp(
                    sspFloorPrice.ssp, activity, adUnitInfo, requestId, listener, rewardListener,
                    minPrice, notifyListener, onAdLoaded, i, sortedNonBidSsps.size,
                    sspFloorPrice.floorPrice, bid, bidsCollected, sspNames, retryCount, null
                )
            }
            return
        }
        // Reached once index is past every non-bid SSP, or none exist. An active bid then loads
        // from the SSP whose key equals bid.network, with bid.price as cpm.
        if (CachedBidUtils.isActive(bid)) {
            val sspFloorPrice = sortedFiltered.firstOrNull { it.key == bid.network }
            if (sspFloorPrice != null) {
                val ssp = sspFloorPrice.value
                loadFromSsp(
                    ssp, activity, adUnitInfo, requestId, listener, rewardListener,
                    minPrice, notifyListener, onAdLoaded, index, sortedNonBidSsps.size,
                    bid.price, bid, bidsCollected, sspNames, retryCount, null
                )
                return
            }
        }
        // No non-bid SSP and no usable bid remain, so the waterfall ends with the latest error.
        reportFailure(
            lastError, activity, adUnitInfo, requestId, listener,
            rewardListener, minPrice, notifyListener, onAdLoaded, index,
            0, 0.0, bid, bidsCollected, "", retryCount, null
        )
    }
    /**
     * Within this class, adLoadConfig is non-null only on reportFailure's in-house path.
     */
    fun loadFromSsp(
        ssp: SSP,
        activity: Context,
        adUnitInfo: AdUnitInfo,
        requestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        minPrice: Double,
        notifyListener: Boolean,
        onAdLoaded: () -> Unit,
        index: Int,
        sspCount: Int,
        cpm: Double,
        bid: Bid,
        bidsCollected: Boolean,
        sspNames: String,
        retryCount: Int,
        adLoadConfig: AdLoadConfig?
    ) {
        val adId = getSspValue(ssp.name, adUnitInfo)
        // An in-house config lets the request go ahead without a configured ad id, using its own
        // adUnitId instead.
        if (adId.isNotEmpty() || adLoadConfig != null) {
            val effectiveAdId = adLoadConfig?.adUnitId ?: adId
            val sspName = ssp.name
            val finalBid = CachedBidUtils.resetBidForSsp(bid, ssp.name)
            // Each request gets its own wrapper holding the full waterfall state and the request
            // start time.
            val listenerWrapper = RewardedAdListener3(
                minPrice, index, sspCount, retryCount, System.currentTimeMillis(), activity, requestId,
                sspName, sspNames, onAdLoaded, adUnitInfo, adLoadConfig, finalBid, listener, rewardListener,
                notifyListener, bidsCollected
            )
            val postbackListenerWrapper = RewardListenerWrapper(rewardListener)
            // The ad data is the in-house config's six ids when present, and otherwise bid.data.
            val adValue = adLoadConfig?.let {
                listOf(it.firstId, it.secondId, it.thirdId, it.fourthId, it.fifthId, it.sixthId)
            } ?: bid.data
            ssp.loadRewardedAd(
                activity, effectiveAdId, listenerWrapper,
                postbackListenerWrapper,
                {
                    ValdeRiaTracker.trackImpression(adUnitInfo.placementId, adLoadConfig, ssp.name)
                },
                {
                    ValdeRiaTracker.trackRevenue(adUnitInfo.placementId, it, ssp.name)
                },
                cpm, adValue,
                AdCacheManager.resolveAdUnitId(), getSspMultiplier(ssp.name, adUnitInfo),
                AdCacheManager.buildRequestExtras(
                    activity,
                    sspName,
                    adId,
                    minPrice,
                    sspNames
                ),
                adUnitInfo.timeoutMs,
                adUnitInfo.placementId
            )
            // Only non-bid loads count toward SspFreqCap, which the waterfall filter checks.
            if (!ssp.isBidSupported) {
                SspFreqCap.recordLoad(ssp.name, adUnitInfo)
            }
            ValdeRiaTracker.trackSspRequest(adUnitInfo.placementId, ssp.name, notifyListener)
            return
        }
        // Moves to the next SSP with pollAttempt reset to 0.
        if (adUnitInfo.adCount == 1) {
            loadWaterfall(
                activity,
                adUnitInfo,
                requestId,
                listener,
                rewardListener,
                minPrice,
                notifyListener,
                onAdLoaded,
                0,
                index + 1,
                bid,
                bidsCollected,
                AdErrorFactory.internalError,
                retryCount
            )
        } else {
            val internalError = AdErrorFactory.internalError
            // Fail only once every parallel request of this batch has failed
            ParallelRequestCounter.incrementCounter(requestId)
            // Example: with 4 SSPs and adCount 3, failure is reported on the third skip for this
            // requestId. The counter is then removed so it does not carry over to a later batch.
            if (ParallelRequestCounter.getCounter(requestId) == minOf(sspCount, adUnitInfo.adCount)) {
                ParallelRequestCounter.removeCounter(requestId)
                reportFailure(
                    internalError, activity, adUnitInfo, requestId, listener,
                    rewardListener, minPrice, notifyListener, onAdLoaded, index,
                    sspCount, cpm, bid, bidsCollected, sspNames, retryCount, null
                )
            }
        }
    }
    /**
     * Ends a waterfall in three steps, in order: an in-house attempt, a possible retry, then the
     * listener.
     */
    fun reportFailure(
        adsError: AdsError,
        activity: Context,
        adUnitInfo: AdUnitInfo,
        requestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        minPrice: Double,
        notifyListener: Boolean,
        onAdLoaded: () -> Unit,
        index: Int,
        sspCount: Int,
        cpm: Double,
        bid: Bid,
        bidsCollected: Boolean,
        sspNames: String,
        retryCount: Int,
        adLoadConfig: AdLoadConfig?
    ) {
        if (adLoadConfig == null) {
            // pickInHouseAd gets the higher of minPrice and adUnitInfo.minPrice. If it returns a
            // config and SSP "13" is registered, that SSP loads it.
            pickInHouseAd(adUnitInfo, maxOf(minPrice, adUnitInfo.minPrice))?.let {
                synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap["13"] }?.let { ssp ->
                    loadFromSsp(
                        ssp, activity, adUnitInfo, requestId, listener,
                        rewardListener, minPrice, notifyListener, onAdLoaded,
                        index, sspCount, cpm, bid, bidsCollected,
                        sspNames, retryCount, it
                    )
                    // Returning here skips both the retry and the listener failure while the
                    // in-house request is pending.
                    return
                }
            }
        }
        // Retries run only when retryCount is 0 or 1. A first failure waits backoffDelay(1) and a
        // second waits backoffDelay(2).
        if (AdCacheManager.hasCapacityFor(adUnitInfo) && retryCount < 2) {
            AdCacheManager.handler.postDelayed(
                {
                    retryAfterDelay(
                        activity, adUnitInfo, requestId, listener,
                        rewardListener, minPrice, retryCount
                    )
                },
                AdCacheManager.backoffDelay(retryCount + 1)
            )
        }
        // Only notifyListener loads report failure to the listener. This runs whether or not a retry was
        // scheduled.
        if (notifyListener)
            listener?.onAdFailedToLoad(adsError)
    }
    /**
     * Restarts from loadRewardedAd with the same requestId, so the retry goes through the
     * frequency check and trackAdUnitRequest again.
     */
    private fun retryAfterDelay(
        activity: Context,
        adUnitInfo: AdUnitInfo,
        requestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        minPrice: Double,
        retryCount: Int
    ) {
        // A retry uses the default notifyListener (false) and an empty onAdLoaded, so the original
        // callback is not carried over.
        loadRewardedAd(
            activity, adUnitInfo, requestId, listener,
            rewardListener, minPrice, retryCount = retryCount + 1
        )
    }
    /**
     * Receives the AdsError from the first auction callback as lastError and keeps the bid
     * unchanged.
     */
    private fun loadBidAd(
        activity: Context,
        adUnitInfo: AdUnitInfo,
        requestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        minPrice: Double,
        notifyListener: Boolean,
        onAdLoaded: () -> Unit,
        pollAttempt: Int,
        index: Int,
        bid: Bid,
        retryCount: Int,
        lastError: AdsError
    ) {
        loadWaterfall(
            activity, adUnitInfo, requestId, listener, rewardListener,
            minPrice, notifyListener, onAdLoaded, pollAttempt, index,
            bid, true, lastError, retryCount
        )
    }
    /**
     * Continues the waterfall after a failed auction. bidsCollected is still set to true so the
     * auction is not requested again.
     */
    private fun loadAfterFailure(
        activity: Context,
        adUnitInfo: AdUnitInfo,
        requestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        minPrice: Double,
        notifyListener: Boolean,
        onAdLoaded: () -> Unit,
        pollAttempt: Int,
        index: Int,
        lastError: AdsError,
        retryCount: Int,
        bid: Bid
    ) {
        // The bid here comes from the auction's second callback and replaces the waterfall's bid.
        // The cached-bid branch can load it later if CachedBidUtils.isActive accepts it.
        loadWaterfall(
            activity, adUnitInfo, requestId, listener, rewardListener,
            minPrice, notifyListener, onAdLoaded, pollAttempt, index,
            bid, true, lastError, retryCount
        )
    }
}

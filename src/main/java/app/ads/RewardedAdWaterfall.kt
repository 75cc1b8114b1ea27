/*
 * Loads rewarded interstitial ads through a waterfall of SSPs. loadAdUnit passes the frequency-cap
 * check into loadWaterfall, which filters the eligible SSPs and polls until some exist. For
 * single-ad units it requests bids once, then loads the next slice of non-bidding SSPs chosen by a
 * cursor through loadFromSsp. loadFromSsp either starts an SSP load with a listener or advances
 * the cursor and counts failures per adRequestId in ParallelRequestCounter. notifyAdFailed
 * schedules backoff reloads on the shared handler and reports failures.
 */
package app.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.ValdeRiaTracker
import app.ads2.AuctionUtils
import app.ads2.CachedBidUtils
import app.ads2.FrequencyCapper
import app.ads2.ParallelRequestCounter
import app.ads2.SspFloorPrice
import app.ads2.SspFreqCap
import app.ads2.getSspMultiplier
import app.ads2.getSspValue
import app.ads2.isSspAllowed
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.BidManager2
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Waterfall, SSP loading and retry logic for rewarded interstitial ads.
 */
class RewardedAdWaterfall {

    companion object {
        fun loadAdUnit(context: Context, adUnitInfo: AdConfig2, adRequestId: String = System.currentTimeMillis().toString(), listener: CrackleAdListener? = null, userRewardListener: CrackleUserRewardListener? = null, floorPrice: Double = 0.0, notifyListener: Boolean = false, onAdLoaded: () -> Unit = {}, retryCount: Int = 0) {
            // A capped request still runs the waterfall, but with notifyListener cleared, so a later
            // failure is never reported to the listener. The retry count travels on as
            // retryCount.
            FrequencyCapper.checkFrequencyCap(adUnitInfo, null, listener, notifyListener, CrackleRewardedInterstitialAd.capRetryPending, cacheFunc = {
                CrackleRewardedInterstitialAd.waterfall.loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, false, onAdLoaded, 0, 0, AdCandidate(), false, AdErrorFactory.internalError, retryCount)
            }) {
                // Both paths start the waterfall at poll attempt 0, cursor 0, an empty candidate
                // and no collected bids.
                CrackleRewardedInterstitialAd.waterfall.loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, notifyListener, onAdLoaded, 0, 0, AdCandidate(), false, AdErrorFactory.internalError, retryCount)
            }
            // The request is tracked after checkFrequencyCap returns, whichever lambda it chose.
            ValdeRiaTracker.trackAdUnitRequest(adUnitInfo.placementId)
        }

        /**
         * The reload depends on hasCapacityFor, but the failure report below does not.
         */
        fun notifyAdFailed(error: tech.jalvalor.core_sdk.AdsError, context: Context, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdListener?, userRewardListener: CrackleUserRewardListener?, floorPrice: Double, notifyListener: Boolean, retryCount: Int = 0) {
            // At most two delayed reloads are made: retryCount 0 schedules 1, 1 schedules 2, and 2
            // stops. Reloads use the default notifyListener and onAdLoaded, so they never report
            // failure to the listener.
            if (AdCacheManager.hasCapacityFor(adUnitInfo) && retryCount < 2) {
                // The first reload waits backoffDelay(1) and reuses the same adRequestId.
                AdCacheManager.handler.postDelayed({ loadAdUnit(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, retryCount = retryCount + 1) }, AdCacheManager.backoffDelay(retryCount + 1))
            }
            if (notifyListener && listener != null) {
                listener.onAdFailedToLoad(error)
            }
        }
    }

    /**
     * Only pollAttempt changes here; every other argument passes through unchanged.
     */
    private fun retryLoad(context: Context, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdListener?, userRewardListener: CrackleUserRewardListener?, floorPrice: Double, notifyListener: Boolean, onAdLoaded: () -> Unit, pollAttempt: Int, startIndex: Int, cachedBid: AdCandidate, bidsCollected: Boolean, error: tech.jalvalor.core_sdk.AdsError, retryCount: Int) {
        loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, notifyListener, onAdLoaded, pollAttempt + 1, startIndex, cachedBid, bidsCollected, error, retryCount)
    }

    private fun getSspName(sspFloor: SspFloorPrice) = sspFloor.ssp.name

    fun loadWaterfall(context: Context, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdListener?, userRewardListener: CrackleUserRewardListener?, floorPrice: Double, notifyListener: Boolean, onAdLoaded: () -> Unit, pollAttempt: Int, startIndex: Int, cachedBid: AdCandidate, bidsCollected: Boolean, error: tech.jalvalor.core_sdk.AdsError, retryCount: Int) {
        // The filtered copy is built under the sspMap lock and used outside it.
        val sspMap = synchronized(AdCacheManager.sspMap) {
            // The price check uses the higher of floorPrice and the cached bid price; for example,
            // 0.5 and 1.2 check at 1.2.
            AdCacheManager.sspMap.filter { (key, ssp) ->
                adUnitInfo.sspIds.contains(key) && key != "13" && (ssp.isRewardedInterstitialSupported || (bidsCollected && ssp.isBidSupported))
            }.filter { (ssp, _) -> isSspAllowed(adUnitInfo, ssp, maxOf(floorPrice, cachedBid.price)) }.filter { !SspFreqCap.isFreqCapped(it.key, adUnitInfo) }.takeUnless { it.isEmpty() }
        }
        // With no eligible SSP, polling runs every 200 ms. Attempts 0 to 19 reschedule, and
        // attempt 20 fails, after about 4 seconds.
        if (sspMap == null) {
            if (pollAttempt < 20) {
                AdCacheManager.handler.postDelayed({ retryLoad(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, notifyListener, onAdLoaded, pollAttempt, startIndex, cachedBid, bidsCollected, error, retryCount) }, 200)
            } else {
                // The failure reported is the error carried in, either internalError or a bid
                // error.
                notifyAdFailed(error, context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, notifyListener, retryCount)
            }
            return
        }

        // Bidding runs at most once per waterfall. Both callbacks re-enter with bidsCollected set,
        // which skips this block. A no-bid keeps the old cachedBid and carries bidError as the
        // failure to report.
        if (adUnitInfo.adCount == 1 && cachedBid.network.isEmpty() && !bidsCollected) {
            val bidList = sspMap.filter { it.value.isBidSupported }.map { it.value }.toMutableList()
            if (bidList.isNotEmpty()) {
                // Bidding SSPs are sorted with an empty request id, while the floor list below
                // uses adRequestId.
                val sorted = AuctionUtils.sortSspSelection(bidList, adUnitInfo, "", cachedBid, floorPrice)
                BidManager2.requestBids(context, sorted.toMutableList(), adUnitInfo, notifyListener, errorFunc = { bidError ->
                    CrackleRewardedInterstitialAd.waterfall.loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, notifyListener, onAdLoaded, pollAttempt, startIndex, cachedBid, true, bidError, retryCount)
                }, func = { bid ->
                    CrackleRewardedInterstitialAd.waterfall.loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, notifyListener, onAdLoaded, pollAttempt, startIndex, bid, true, error, retryCount)
                })
                // The waterfall continues only from one of the bid callbacks.
                return
            }
        }

        // Only non-bidding SSPs walk the floor waterfall; a bidding SSP is reached only through
        // the cached bid once the cursor passes the end.
        val sspFloors = sspMap.filter { !it.value.isBidSupported }.map { it.value }
        val sortedSspFloors = AuctionUtils.sortSspSelection(sspFloors.toMutableList(), adUnitInfo, adRequestId, cachedBid, floorPrice)
        // The names are joined without a separator and passed to every SSP load and listener.
        val sspNames = sortedSspFloors.joinToString("") { getSspName(it) }
        // startIndex is the cursor into the sorted floor list. Example: with 5 SSPs and
        // parallelRequests 2, cursor 4 gives subList(4, 5), so one SSP. Cursor 5 gives null.
        val sspSlice = if (startIndex < sortedSspFloors.size) sortedSspFloors.subList(startIndex, minOf(sortedSspFloors.size, startIndex + adUnitInfo.adCount)).filterNotNull() else null
        // Past the end of the list, an active cached bid whose network is still eligible gets one
        // more load at the bid's price; otherwise the waterfall fails.
        if (sspSlice == null) {
            val matchingSsp = if (CachedBidUtils.isActive(cachedBid)) sspMap.entries.find { it.key == cachedBid.network }?.value else null
            if (matchingSsp != null) {
                CrackleRewardedInterstitialAd.waterfall.loadFromSsp(matchingSsp, context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, notifyListener, onAdLoaded, startIndex, sortedSspFloors.size, cachedBid.price, cachedBid, bidsCollected, sspNames, retryCount)
            } else {
                notifyAdFailed(error, context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, notifyListener, retryCount)
            }
            return
        }

        // Each SSP in the slice loads with its absolute position and its own floor, so a batch of
        // several runs in parallel.
        sspSlice.forEachIndexed { index, sspFloor -> CrackleRewardedInterstitialAd.waterfall.loadFromSsp(sspFloor.ssp, context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, notifyListener, onAdLoaded, startIndex + index, sortedSspFloors.size, sspFloor.floorPrice, cachedBid, bidsCollected, sspNames, retryCount) }
    }

    fun loadFromSsp(ssp: tech.jalvalor.core_sdk.ssp.SSP, context: Context, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdListener?, userRewardListener: CrackleUserRewardListener?, floorPrice: Double, notifyListener: Boolean, onAdLoaded: () -> Unit, index: Int, sspCount: Int, bidFloor: Double, cachedBid: AdCandidate, bidsCollected: Boolean, sspNames: String, retryCount: Int) {
        // An empty unit id means this SSP has no mapping for the ad unit, so no request is made.
        val sspUnitId = getSspValue(ssp.name, adUnitInfo)
        if (sspUnitId.isNotEmpty()) {
            val sspName = ssp.name
            // The listener gets the candidate from resetBidForSsp, while the SSP request itself
            // receives the original cachedBid.data.
            val bid = CachedBidUtils.resetBidForSsp(cachedBid, ssp.name)
            val now = System.currentTimeMillis()
            ssp.loadRewardedInterstitialAd(context, sspUnitId, RewardedAdListener2(floorPrice, index, sspCount, retryCount, now, context, adRequestId, sspName, sspNames, onAdLoaded, adUnitInfo, bid, listener, userRewardListener, notifyListener, bidsCollected), UserRewardDelegate(userRewardListener), { ValdeRiaTracker.trackImpression(adUnitInfo.placementId, null, ssp.name) }, { revenue -> ValdeRiaTracker.trackRevenue(adUnitInfo.placementId, revenue, ssp.name) }, bidFloor, cachedBid.data, AdCacheManager.resolveAdUnitId(), getSspMultiplier(ssp.name, adUnitInfo), AdCacheManager.buildRequestExtras(context, ssp.name, sspUnitId, floorPrice, sspNames), adUnitInfo.timeoutMs, adUnitInfo.placementId)
            // Only non-bidding loads count toward the SSP frequency cap.
            if (!ssp.isBidSupported) {
                SspFreqCap.recordLoad(ssp.name, adUnitInfo)
            }
            ValdeRiaTracker.trackSspRequest(adUnitInfo.placementId, ssp.name, notifyListener)
        } else if (adUnitInfo.adCount == 1) {
            // In single-ad mode a missing mapping moves the cursor one step, resetting pollAttempt
            // to 0 and the error to internalError.
            loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, notifyListener, onAdLoaded, 0, index + 1, cachedBid, bidsCollected, AdErrorFactory.internalError, retryCount)
        } else {
            val error = AdErrorFactory.internalError
            // Misses are counted per adRequestId across the parallel loads of this request.
            ParallelRequestCounter.incrementCounter(adRequestId)
            // In parallel mode, failure is reported only when the number of SSPs without an ad
            // unit equals the batch size, min(sspCount, parallelRequests).
            if (ParallelRequestCounter.getCounter(adRequestId) == minOf(sspCount, adUnitInfo.adCount)) {
                // The counter is removed before reporting, so a reload reusing this adRequestId
                // counts from zero.
                ParallelRequestCounter.removeCounter(adRequestId)
                notifyAdFailed(error, context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, notifyListener, retryCount)
            }
        }
    }
}

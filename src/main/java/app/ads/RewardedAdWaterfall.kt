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
        fun loadAdUnit(context: Context, adUnitInfo: AdConfig2, adRequestId: String = System.currentTimeMillis().toString(), listener: CrackleAdListener? = null, userRewardListener: CrackleUserRewardListener? = null, floorPrice: Double = 0.0, isSASLoad: Boolean = false, onAdLoaded: () -> Unit = {}, retry: Int = 0) {
            // A capped request still runs the waterfall, but with isSASLoad cleared, so a later
            // failure is never reported to the listener. The retry count travels on as
            // frequencyCapRetry.
            FrequencyCapper.checkFrequencyCap(adUnitInfo, null, listener, isSASLoad, CrackleRewardedInterstitialAd.capRetryPending, cacheFunc = {
                CrackleRewardedInterstitialAd.waterfall.loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, false, onAdLoaded, 0, 0, AdCandidate(), false, AdErrorFactory.internalError, retry)
            }) {
                CrackleRewardedInterstitialAd.waterfall.loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, isSASLoad, onAdLoaded, 0, 0, AdCandidate(), false, AdErrorFactory.internalError, retry)
            }
            ValdeRiaTracker.trackAdUnitRequest(adUnitInfo.placementId)
        }

        fun notifyAdFailed(error: tech.jalvalor.core_sdk.AdsError, context: Context, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdListener?, userRewardListener: CrackleUserRewardListener?, floorPrice: Double, isSASLoad: Boolean, retry: Int = 0) {
            // At most two delayed reloads are made: retry 0 schedules 1, 1 schedules 2, and 2
            // stops. Reloads use the default isSASLoad and onAdLoaded, so they never report
            // failure to the listener.
            if (AdCacheManager.hasCapacityFor(adUnitInfo) && retry < 2) {
                AdCacheManager.handler.postDelayed({ loadAdUnit(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, retry = retry + 1) }, AdCacheManager.backoffDelay(retry + 1))
            }
            // The listener is told even when a retry was just scheduled.
            if (isSASLoad && listener != null) {
                listener.onAdFailedToLoad(error)
            }
        }
    }

    /**
     * Only the poll count changes; every other argument is passed through unchanged.
     */
    private fun retryLoad(context: Context, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdListener?, userRewardListener: CrackleUserRewardListener?, floorPrice: Double, isSASLoad: Boolean, onAdLoaded: () -> Unit, retry: Int, bidCacheRetry: Int, cachedBid: AdCandidate, isBidLoad: Boolean, error: tech.jalvalor.core_sdk.AdsError, frequencyCapRetry: Int) {
        loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, isSASLoad, onAdLoaded, retry + 1, bidCacheRetry, cachedBid, isBidLoad, error, frequencyCapRetry)
    }

    private fun getSspName(sspFloor: SspFloorPrice) = sspFloor.ssp.name

    fun loadWaterfall(context: Context, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdListener?, userRewardListener: CrackleUserRewardListener?, floorPrice: Double, isSASLoad: Boolean, onAdLoaded: () -> Unit, retry: Int, bidCacheRetry: Int, cachedBid: AdCandidate, isBidLoad: Boolean, error: tech.jalvalor.core_sdk.AdsError, frequencyCapRetry: Int) {
        // The map is copied under its lock. The price check uses the higher of the floor and the
        // cached bid's price. An empty result becomes null.
        val sspMap = synchronized(AdCacheManager.sspMap) {
            AdCacheManager.sspMap.filter { (key, ssp) ->
                adUnitInfo.sspIds.contains(key) && key != "13" && (ssp.isRewardedInterstitialSupported || (isBidLoad && ssp.isBidSupported))
            }.filter { (ssp, _) -> isSspAllowed(adUnitInfo, ssp, maxOf(floorPrice, cachedBid.price)) }.filter { !SspFreqCap.isFreqCapped(it.key, adUnitInfo) }.takeUnless { it.isEmpty() }
        }
        if (sspMap == null) {
            // While no SSP qualifies, this polls every 200 ms. After 20 polls (about 4 s) the
            // request fails.
            if (retry < 20) {
                AdCacheManager.handler.postDelayed({ retryLoad(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, isSASLoad, onAdLoaded, retry, bidCacheRetry, cachedBid, isBidLoad, error, frequencyCapRetry) }, 200)
            } else {
                notifyAdFailed(error, context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, isSASLoad, frequencyCapRetry)
            }
            return
        }

        // Bidding runs at most once per waterfall. Both callbacks re-enter with isBidLoad set,
        // which skips this block. A no-bid keeps the old cachedBid and carries bidError as the
        // failure to report.
        if (adUnitInfo.adCount == 1 && cachedBid.network.isEmpty() && !isBidLoad) {
            val bidList = sspMap.filter { it.value.isBidSupported }.map { it.value }.toMutableList()
            if (bidList.isNotEmpty()) {
                val sorted = AuctionUtils.sortSspSelection(bidList, adUnitInfo, "", cachedBid, floorPrice)
                BidManager2.requestBids(context, sorted.toMutableList(), adUnitInfo, isSASLoad, errorFunc = { bidError ->
                    CrackleRewardedInterstitialAd.waterfall.loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, isSASLoad, onAdLoaded, retry, bidCacheRetry, cachedBid, true, bidError, frequencyCapRetry)
                }, func = { bid ->
                    CrackleRewardedInterstitialAd.waterfall.loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, isSASLoad, onAdLoaded, retry, bidCacheRetry, bid, true, error, frequencyCapRetry)
                })
                return
            }
        }

        // Only non-bidding SSPs form the floor waterfall. Bidding SSPs reach it through cachedBid.
        val sspFloors = sspMap.filter { !it.value.isBidSupported }.map { it.value }
        val sortedSspFloors = AuctionUtils.sortSspSelection(sspFloors.toMutableList(), adUnitInfo, adRequestId, cachedBid, floorPrice)
        val sspString = sortedSspFloors.joinToString("") { getSspName(it) }
        // bidCacheRetry is the cursor into the sorted floor list. Example: with 5 SSPs and
        // parallelRequests 2, cursor 4 gives subList(4, 5), so one SSP. Cursor 5 gives null.
        val sspSlice = if (bidCacheRetry < sortedSspFloors.size) sortedSspFloors.subList(bidCacheRetry, minOf(sortedSspFloors.size, bidCacheRetry + adUnitInfo.adCount)).filterNotNull() else null
        if (sspSlice == null) {
            // Once the floor list is used up, the SSP that produced an active cached bid is loaded
            // at that bid's price. Without one, the request fails.
            val matchingSsp = if (CachedBidUtils.isActive(cachedBid)) sspMap.entries.find { it.key == cachedBid.network }?.value else null
            if (matchingSsp != null) {
                CrackleRewardedInterstitialAd.waterfall.loadFromSsp(matchingSsp, context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, isSASLoad, onAdLoaded, bidCacheRetry, sortedSspFloors.size, cachedBid.price, cachedBid, isBidLoad, sspString, frequencyCapRetry)
            } else {
                notifyAdFailed(error, context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, isSASLoad, frequencyCapRetry)
            }
            return
        }

        // Each SSP gets its absolute position, so a later step can resume after it.
        sspSlice.forEachIndexed { index, sspFloor -> CrackleRewardedInterstitialAd.waterfall.loadFromSsp(sspFloor.ssp, context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, isSASLoad, onAdLoaded, bidCacheRetry + index, sortedSspFloors.size, sspFloor.floorPrice, cachedBid, isBidLoad, sspString, frequencyCapRetry) }
    }

    fun loadFromSsp(ssp: tech.jalvalor.core_sdk.ssp.SSP, context: Context, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdListener?, userRewardListener: CrackleUserRewardListener?, floorPrice: Double, isSASLoad: Boolean, onAdLoaded: () -> Unit, bidCacheRetry: Int, totalSSPs: Int, bidFloor: Double, cachedBid: AdCandidate, isBidLoad: Boolean, sspString: String, frequencyCapRetry: Int) {
        val adUnit = getSspValue(ssp.name, adUnitInfo)
        if (adUnit.isNotEmpty()) {
            val ssp2 = ssp.name
            // The cached bid is reset for this SSP before the listener receives it.
            val bid = CachedBidUtils.resetBidForSsp(cachedBid, ssp.name)
            val now = System.currentTimeMillis()
            ssp.loadRewardedInterstitialAd(context, adUnit, RewardedAdListener2(floorPrice, bidCacheRetry, totalSSPs, frequencyCapRetry, now, context, adRequestId, ssp2, sspString, onAdLoaded, adUnitInfo, bid, listener, userRewardListener, isSASLoad, isBidLoad), UserRewardDelegate(userRewardListener), { ValdeRiaTracker.trackImpression(adUnitInfo.placementId, null, ssp.name) }, { revenue -> ValdeRiaTracker.trackRevenue(adUnitInfo.placementId, revenue, ssp.name) }, bidFloor, cachedBid.data, AdCacheManager.resolveAdUnitId(), getSspMultiplier(ssp.name, adUnitInfo), AdCacheManager.buildRequestExtras(context, ssp.name, adUnit, floorPrice, sspString), adUnitInfo.timeoutMs, adUnitInfo.placementId)
            // Frequency caps are counted only for non-bidding SSPs.
            if (!ssp.isBidSupported) {
                SspFreqCap.recordLoad(ssp.name, adUnitInfo)
            }
            ValdeRiaTracker.trackSspRequest(adUnitInfo.placementId, ssp.name, isSASLoad)
        } else if (adUnitInfo.adCount == 1) {
            // With a single request slot, an SSP without an ad unit is skipped. The cursor moves
            // on by one and the poll count restarts at 0.
            loadWaterfall(context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, isSASLoad, onAdLoaded, 0, bidCacheRetry + 1, cachedBid, isBidLoad, AdErrorFactory.internalError, frequencyCapRetry)
        } else {
            val error = AdErrorFactory.internalError
            ParallelRequestCounter.incrementCounter(adRequestId)
            // In parallel mode, failure is reported only when the number of SSPs without an ad
            // unit equals the batch size, min(totalSSPs, parallelRequests).
            if (ParallelRequestCounter.getCounter(adRequestId) == minOf(totalSSPs, adUnitInfo.adCount)) {
                ParallelRequestCounter.removeCounter(adRequestId)
                notifyAdFailed(error, context, adUnitInfo, adRequestId, listener, userRewardListener, floorPrice, isSASLoad, frequencyCapRetry)
            }
        }
    }
}

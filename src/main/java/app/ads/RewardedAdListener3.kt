/*
 * Handles the outcome of one rewarded ad load attempt from one SSP and controls what follows
 * display, dismissal and show failure. Load failures use the same order as banners, through
 * CrackleRewardedAd.loader. SSP "13" reports at once. A unit with adCount 1 tries a live cached
 * bid from another SSP, then the next attempt index, then that bid on the last attempt, then
 * reporting. Other units report once the per-request failure count reaches its limit. Dismissal
 * and show failure start a fresh load when the cache has room, and display updates the frequency
 * cap.
 */
package app.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.CachedBidUtils
import app.ads2.ValdeRiaTracker
import app.ads2.ParallelRequestCounter
import app.ads2.FrequencyCapper
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * All fields are request state handed unchanged to the loader. attemptIndex is zero-based below
 * sspCount. rewardListener is passed on with every reload and retry.
 */
class RewardedAdListener3(
    val minPrice: Double,
    val attemptIndex: Int,
    val sspCount: Int,
    val retryCount: Int,
    val startTime: Long,
    val context: Context,
    val adRequestId: String,
    val sspId: String,
    val sspNames: String,
    val onLoadedCallback: () -> Unit,
    val adUnit: AdConfig2,
    val adRequestInfo: AdLoadConfig?,
    val bid: AdCandidate,
    val listener: CrackleAdListener?,
    val rewardListener: CrackleUserRewardListener?,
    val notifyListener: Boolean,
    val bidsCollected: Boolean
): CrackleAdListener {

    /**
     * Unlike the banner listener, the click is tracked together with adRequestInfo.
     */
    override fun onAdClicked() {
        ValdeRiaTracker.trackClick(sspId, adRequestInfo)
        listener?.onAdClicked()
    }

    override fun onAdDismissed() {
        // A new load for the same ad unit starts before the dismissal is forwarded. It reuses
        // adRequestId and minPrice, and only runs while AdCacheManager reports capacity for the
        // unit.
        if (AdCacheManager.hasCapacityFor(adUnit)) {
            CrackleRewardedAd.loadAdWithInternalError(
                context,
                adUnit,
                adRequestId,
                listener,
                rewardListener,
                minPrice,
            )
        }
        listener?.onAdDismissed()
    }

    override fun onAdDisplayed() {
        // The cap is updated before the listener hears of the display.
        FrequencyCapper.updateFrequencyCap(adUnit)
        listener?.onAdDisplayed()
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        val currentSspId = sspId
        // SSP "13" goes straight to reportFailure with price 0.0, with no cached-bid or
        // next-attempt step.
        if (currentSspId == "13") {
            CrackleRewardedAd.loader.reportFailure(
                adsError,
                context,
                adUnit,
                adRequestId,
                listener,
                rewardListener,
                minPrice,
                notifyListener,
                onLoadedCallback,
                attemptIndex,
                sspCount,
                0.0,
                bid,
                bidsCollected,
                sspNames,
                retryCount,
                adRequestInfo
            )
        } else if (adUnit.adCount == 1) {
            // The map is read under its own lock and keyed by the bid's network. A missing entry
            // gives null, which rules out both cached-bid branches below.
            val cachedSsp = AdCacheManager.sspMap.let { map -> synchronized(map) { map[bid.network] as SSP? } }
            // With notifyListener set, a live cached bid from a different SSP is tried first, with
            // notifyListener forced to true. If that SSP is not in the map, the next attempt or
            // failure handling follows.
            if (notifyListener && CachedBidUtils.isActive(bid) && bid.network != sspId && cachedSsp != null)  {
                val ssp = cachedSsp
                if (ssp != null) {
                    // The cached bid's own price is passed here, where reportFailure gets 0.0.
                    CrackleRewardedAd.loader.loadFromSsp(
                        ssp,
                        context,
                        adUnit,
                        adRequestId,
                        listener,
                        rewardListener,
                        minPrice,
                        true,
                        onLoadedCallback,
                        attemptIndex,
                        sspCount,
                        bid.price,
                        bid,
                        bidsCollected,
                        sspNames,
                        retryCount,
                        adRequestInfo
                    )
                }
            }
            else if (attemptIndex < sspCount - 1) {
                // Attempt indexes are zero-based. With sspCount 3, failures at index 0 and 1
                // load the next attempt, and index 2 falls through.
                CrackleRewardedAd.loader.loadWaterfall(
                    context,
                    adUnit,
                    adRequestId,
                    listener,
                    rewardListener,
                    minPrice,
                    notifyListener,
                    onLoadedCallback,
                    0,
                    attemptIndex + 1,
                    bid,
                    bidsCollected,
                    AdErrorFactory.internalError,
                    retryCount
                )
            } else if (CachedBidUtils.isActive(bid) && bid.network != sspId && cachedSsp != null) {
                // On the last attempt, a live cached bid from another SSP is the final option. The
                // caller's notifyListener is passed unchanged.
                val ssp = cachedSsp
                if (ssp != null) {
                    // The first branch already covers this case when notifyListener is true. So
                    // this call only runs with notifyListener false.
                    CrackleRewardedAd.loader.loadFromSsp(
                        ssp,
                        context,
                        adUnit,
                        adRequestId,
                        listener,
                        rewardListener,
                        minPrice,
                        notifyListener,
                        onLoadedCallback,
                        attemptIndex,
                        sspCount,
                        bid.price,
                        bid,
                        bidsCollected,
                        sspNames,
                        retryCount,
                        adRequestInfo
                    )
                }
            } else {
                // Reached on the last attempt with no live cached bid from another SSP.
                CrackleRewardedAd.loader.reportFailure(
                    adsError,
                    context,
                    adUnit,
                    adRequestId,
                    listener,
                    rewardListener,
                    minPrice,
                    notifyListener,
                    onLoadedCallback,
                    attemptIndex,
                    sspCount,
                    0.0,
                    bid,
                    bidsCollected,
                    sspNames,
                    retryCount,
                    adRequestInfo
                )
            }
        } else {
            // Parallel requests: report the failure only once all of them have failed
            ParallelRequestCounter.incrementCounter(adRequestId)
            // The count includes this failure's own increment.
            val counter = ParallelRequestCounter.getCounter(adRequestId)
            // Example: parallelRequests 4 and sspCount 2 give a limit of 2, so the second
            // failure triggers failure handling.
            if (counter == Math.min(sspCount, adUnit.adCount)) {
                // Only the failure that meets the limit reports. The counter entry is removed
                // before reportFailure runs.
                ParallelRequestCounter.removeCounter(adRequestId)
                CrackleRewardedAd.loader.reportFailure(
                    adsError,
                    context,
                    adUnit,
                    adRequestId,
                    listener,
                    rewardListener,
                    minPrice,
                    notifyListener,
                    onLoadedCallback,
                    attemptIndex,
                    sspCount,
                    0.0,
                    bid,
                    bidsCollected,
                    sspNames,
                    retryCount,
                    adRequestInfo
                )
            }
        }
        // Every failure is tracked, including parallel failures below the limit.
        ValdeRiaTracker.trackFailedToLoad(
            startTime,
            adUnit.adUnitId,
            sspId
        )
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        // As after dismissal, a failed show starts a fresh load when the cache has room, before
        // the listener is told.
        if (AdCacheManager.hasCapacityFor(adUnit)) {
            CrackleRewardedAd.loadAdWithInternalError(
                context,
                adUnit,
                adRequestId,
                listener,
                rewardListener,
                minPrice,
            )
        }
        // The listener receives the original show error unchanged.
        listener?.onAdFailedToShow(adsError)
    }

    override fun onAdLoaded(eCpm: Double) {
        // On a multi-ad unit, a success drops this request id's failure count.
        if (adUnit.adCount != 1) {
            ParallelRequestCounter.removeCounter(adRequestId)
        }

        // Each success caches the bid under this SSP id, whether or not notifyListener is set.
        CachedBidUtils.cacheBid(bid, sspId)

        // onLoadedCallback is invoked only when notifyListener is set.
        if (notifyListener) {
            onLoadedCallback()
        }
        // notifyListener is passed to the tracker, so it can tell which loads were reported.
        ValdeRiaTracker.trackLoadSuccess(
            startTime,
            adUnit.adUnitId,
            notifyListener,
            sspId
        )
    }

}

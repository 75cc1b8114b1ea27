/*
 * Handles the outcome of one banner load attempt from one SSP and passes failures on to the shared
 * adLoader. For SSP "13", a failure goes straight to failure handling. For a unit with adCount 1,
 * the order is: a live cached bid from another SSP, then the next attempt index, then that cached
 * bid on the last attempt, then failure handling. Other units count failures per request id and
 * report only when the limit is reached. A success clears that count, caches the bid and may run
 * onLoadedCallback. Both outcomes report timing to ValdeRiaTracker.
 */
package app.ads

import android.content.Context
import android.view.View
import app.ads2.AdCacheManager
import app.ads2.CachedBidUtils
import app.ads2.ValdeRiaTracker
import app.ads2.ParallelRequestCounter
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each instance carries the full request state, so every branch can hand it on unchanged.
 * attemptIndex is zero-based below sspCount. startTime goes to the tracker. isFirstAdRequest is
 * passed on as the same AtomicBoolean object.
 */
class BannerAdListener2(
    val minPrice: Double,
    val attemptIndex: Int,
    val sspCount: Int,
    val retryCount: Int,
    val startTime: Long,
    val context: Context,
    val adRequestId: String,
    val sspId: String,
    val sspNames: String,
    val adFormat: List<AdType>,
    val isFirstAdRequest: AtomicBoolean,
    val onLoadedCallback: () -> Unit,
    val onFailedCallback: () -> Unit,
    val adUnit: AdConfig2,
    val adRequestInfo: AdLoadConfig?,
    val bid: AdCandidate,
    val listener: CrackleAdViewAdListener?,
    val notifyListener: Boolean,
    val bidsCollected: Boolean
) : CrackleAdViewAdListener {
    /**
     * The click is tracked with null request info before it is forwarded; a null listener only
     * skips the forward.
     */
    override fun onAdClicked() {
        ValdeRiaTracker.trackClick(sspId, null)
        listener?.onAdClicked()
    }

    /**
     * Only one hand-off runs per failure; the tracker call at the end runs in every case.
     */
    override fun onAdFailedToLoad(adsError: AdsError) {
        val currentSspId = sspId
        // SSP "13" skips the cached-bid and next-attempt steps and reports with price 0.0.
        if (currentSspId == "13") {
            CrackleAdView.adLoader.handleAdFailure(
                adsError,
                context,
                adFormat,
                adUnit,
                adRequestId,
                listener,
                minPrice,
                notifyListener,
                isFirstAdRequest,
                onLoadedCallback,
                onFailedCallback,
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
            // The lookup is synchronized on the map itself and keyed by the bid's network; an
            // absent network gives null, which rules out both cached-bid branches.
            val cachedSsp = AdCacheManager.sspMap.let { map -> synchronized(map) { map[bid.network] as SSP? } }
            // With notifyListener set, a live cached bid from a different SSP is tried first, with
            // notifyListener forced to true. If that SSP is not in the map, the next attempt or
            // failure handling follows.
            if (notifyListener && CachedBidUtils.isActive(bid) && bid.network != sspId && cachedSsp != null) {
                val ssp = cachedSsp
                if (ssp != null) {
                    // The cached bid's own price is passed here, where failure handling passes
                    // 0.0.
                    CrackleAdView.adLoader.loadBannerFromSsp(
                        ssp,
                        context,
                        adFormat,
                        adUnit,
                        adRequestId,
                        listener,
                        minPrice,
                        true,
                        isFirstAdRequest,
                        onLoadedCallback,
                        onFailedCallback,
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
                // start the next attempt, and a failure at index 2 falls through.
                CrackleAdView.adLoader.requestBidAds(
                    context,
                    adFormat,
                    adUnit,
                    adRequestId,
                    listener,
                    minPrice,
                    notifyListener,
                    isFirstAdRequest,
                    onLoadedCallback,
                    onFailedCallback,
                    0,
                    attemptIndex + 1,
                    bid,
                    bidsCollected,
                    AdErrorFactory.internalError,
                    retryCount
                )
            } else if (CachedBidUtils.isActive(bid) && bid.network != sspId && cachedSsp != null) {
                // On the last attempt, a live cached bid from another SSP is the final option. The
                // caller's notifyListener is passed unchanged here.
                val ssp = cachedSsp
                if (ssp != null) {
                    // The first branch already handles this case when notifyListener is true. So
                    // this call runs only with notifyListener false.
                    CrackleAdView.adLoader.loadBannerFromSsp(
                        ssp, context, adFormat,
                        adUnit, adRequestId, listener, minPrice,
                        notifyListener, isFirstAdRequest, onLoadedCallback,
                        onFailedCallback, attemptIndex, sspCount,
                        bid.price, bid, bidsCollected, sspNames,
                        retryCount, adRequestInfo
                    )
                }
            } else {
                // Reached on the last attempt when no live cached bid from another SSP is
                // available.
                CrackleAdView.adLoader.handleAdFailure(
                    adsError,
                    context,
                    adFormat,
                    adUnit,
                    adRequestId,
                    listener,
                    minPrice,
                    notifyListener,
                    isFirstAdRequest,
                    onLoadedCallback,
                    onFailedCallback,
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
            // The counter is read after this failure's own increment, so the first failure sees at
            // least 1.
            val counter = ParallelRequestCounter.getCounter(adRequestId)
            // Example: parallelRequests 3 and sspCount 2 give a limit of 2, so the second
            // failure reports. If parallelRequests is greater than sspCount, fewer requests are
            // counted.
            if (counter == Math.min(sspCount, adUnit.adCount)) {
                // Only the failure whose count equals the limit gets here. Failures below the
                // limit just fall through to tracking. The entry is removed before the hand-off.
                ParallelRequestCounter.removeCounter(adRequestId)
                CrackleAdView.adLoader.handleAdFailure(
                    adsError,
                    context,
                    adFormat,
                    adUnit,
                    adRequestId,
                    listener,
                    minPrice,
                    notifyListener,
                    isFirstAdRequest,
                    onLoadedCallback,
                    onFailedCallback,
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
        // Every failure is tracked, including parallel failures that did not reach failure
        // handling.
        ValdeRiaTracker.trackFailedToLoad(
            startTime,
            adUnit.adUnitId,
            sspId
        )
    }


    override fun onAdLoaded(eCpm: Double) {
        // On a multi-ad unit, a success drops this request id's failure count.
        if (adUnit.adCount != 1) {
            ParallelRequestCounter.removeCounter(adRequestId)
        }
        // Every success caches the bid under this listener's SSP id, whether or not notifyListener
        // is set.
        CachedBidUtils.cacheBid(bid, sspId)
        // onLoadedCallback is invoked only when notifyListener is set.
        if (notifyListener) {
            onLoadedCallback()
        }
        // notifyListener goes to the tracker as well, so it can tell which loads were reported.
        ValdeRiaTracker.trackLoadSuccess(
            startTime,
            adUnit.adUnitId,
            notifyListener,
            sspId
        )
    }
}

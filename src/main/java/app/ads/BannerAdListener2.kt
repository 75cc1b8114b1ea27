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
 * Handles the outcome of one banner load attempt. On failure it chooses between a cached bid from
 * another SSP, the next attempt, or final failure handling.
 */
class BannerAdListener2(
    val bidPrice: Double,
    val attemptIndex: Int,
    val maxAttempts: Int,
    val priority: Int,
    val startTime: Long,
    val context: Context,
    val placementId: String,
    val sspId: String,
    val mediationId: String,
    val adViews: List<AdType>,
    val isLoading: AtomicBoolean,
    val onLoadedCallback: () -> Unit,
    val retryCallback: () -> Unit,
    val adUnit: AdConfig2,
    val adRequestInfo: AdLoadConfig?,
    val request: AdCandidate,
    val listener: CrackleAdViewAdListener?,
    val fallbackEnabled: Boolean,
    val isRefresh: Boolean
) : CrackleAdViewAdListener {
    override fun onAdClicked() {
        ValdeRiaTracker.trackClick(sspId, null)
        listener?.onAdClicked()
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        val currentSspId = sspId
        // Failures from SSP "13" skip the cached-bid and retry paths and go straight to failure
        // handling with a cached price of 0.0.
        if (currentSspId == "13") {
            CrackleAdView.adLoader.handleAdFailure(
                adsError,
                context,
                adViews,
                adUnit,
                placementId,
                listener,
                bidPrice,
                fallbackEnabled,
                isLoading,
                onLoadedCallback,
                retryCallback,
                attemptIndex,
                maxAttempts,
                0.0,
                request,
                isRefresh,
                mediationId,
                priority,
                adRequestInfo
            )
        } else if (adUnit.adCount == 1) {
            // The SSP map is shared, so the lookup holds its lock. A missing key gives null.
            val cachedSsp = AdCacheManager.sspMap.let { map -> synchronized(map) { map[request.network] as SSP? } }
            // With fallback enabled, a live cached bid from a different SSP is tried first, with
            // the fallback flag forced to true. If that SSP is not in the map, the next attempt or
            // failure handling follows.
            if (fallbackEnabled && CachedBidUtils.isActive(request) && request.network != sspId && cachedSsp != null) {
                val ssp = cachedSsp
                if (ssp != null) {
                    CrackleAdView.adLoader.loadBannerFromSsp(
                        ssp,
                        context,
                        adViews,
                        adUnit,
                        placementId,
                        listener,
                        bidPrice,
                        true,
                        isLoading,
                        onLoadedCallback,
                        retryCallback,
                        attemptIndex,
                        maxAttempts,
                        request.price,
                        request,
                        isRefresh,
                        mediationId,
                        priority,
                        adRequestInfo
                    )
                }
            }
            else if (attemptIndex < maxAttempts - 1) {
                // Attempt indexes are zero-based. With maxAttempts 3, failures at index 0 and 1
                // start the next attempt, and a failure at index 2 falls through.
                CrackleAdView.adLoader.requestBidAds(
                    context,
                    adViews,
                    adUnit,
                    placementId,
                    listener,
                    bidPrice,
                    fallbackEnabled,
                    isLoading,
                    onLoadedCallback,
                    retryCallback,
                    0,
                    attemptIndex + 1,
                    request,
                    isRefresh,
                    AdErrorFactory.internalError,
                    priority
                )
            } else if (CachedBidUtils.isActive(request) && request.network != sspId && cachedSsp != null) {
                // On the last attempt, a live cached bid from another SSP is the final option. The
                // caller's fallback flag is passed unchanged here.
                val ssp = cachedSsp
                if (ssp != null) {
                    CrackleAdView.adLoader.loadBannerFromSsp(
                        ssp, context, adViews,
                        adUnit, placementId, listener, bidPrice,
                        fallbackEnabled, isLoading, onLoadedCallback,
                        retryCallback, attemptIndex, maxAttempts,
                        request.price, request, isRefresh, mediationId,
                        priority, adRequestInfo
                    )
                }
            } else {
                // Reached only when neither another attempt nor a cached bid from a different SSP
                // applies.
                CrackleAdView.adLoader.handleAdFailure(
                    adsError,
                    context,
                    adViews,
                    adUnit,
                    placementId,
                    listener,
                    bidPrice,
                    fallbackEnabled,
                    isLoading,
                    onLoadedCallback,
                    retryCallback,
                    attemptIndex,
                    maxAttempts,
                    0.0,
                    request,
                    isRefresh,
                    mediationId,
                    priority,
                    adRequestInfo
                )
            }
        } else {
            // Parallel requests: report the failure only once all of them have failed
            ParallelRequestCounter.incrementCounter(placementId)
            // The counter is kept per placement, so parallel requests share it. Only the failure
            // that brings it to the limit reports, and it clears the counter.
            val counter = ParallelRequestCounter.getCounter(placementId)
            // Example: parallelRequests 3 and maxAttempts 2 give a limit of 2, so the second
            // failure reports. If parallelRequests is greater than maxAttempts, fewer requests are
            // counted.
            if (counter == Math.min(maxAttempts, adUnit.adCount)) {
                ParallelRequestCounter.removeCounter(placementId)
                CrackleAdView.adLoader.handleAdFailure(
                    adsError,
                    context,
                    adViews,
                    adUnit,
                    placementId,
                    listener,
                    bidPrice,
                    fallbackEnabled,
                    isLoading,
                    onLoadedCallback,
                    retryCallback,
                    attemptIndex,
                    maxAttempts,
                    0.0,
                    request,
                    isRefresh,
                    mediationId,
                    priority,
                    adRequestInfo
                )
            }
        }
        // Every failure is tracked, including those that lead to no further action.
        ValdeRiaTracker.trackFailedToLoad(
            startTime,
            adUnit.adUnitId,
            sspId
        )
    }


    /**
     * A success clears the parallel failure count, so later failures at this placement count from
     * zero.
     */
    override fun onAdLoaded(eCpm: Double) {
        if (adUnit.adCount != 1) {
            ParallelRequestCounter.removeCounter(placementId)
        }
        // Records this request's bid against the SSP that filled it.
        CachedBidUtils.cacheBid(request, sspId)
        // onLoadedCallback is invoked only for loads made with fallback enabled.
        if (fallbackEnabled) {
            onLoadedCallback()
        }
        ValdeRiaTracker.trackLoadSuccess(
            startTime,
            adUnit.adUnitId,
            fallbackEnabled,
            sspId
        )
    }
}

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
 * Handles the lifecycle of one rewarded-ad load attempt. Load failures follow the same decision
 * order as banners: SSP "13", cached bid, next attempt, then final failure handling.
 */
class RewardedAdListener3(
    val bidPrice: Double,
    val attemptIndex: Int,
    val maxAttempts: Int,
    val priority: Int,
    val startTime: Long,
    val context: Context,
    val placementId: String,
    val sspId: String,
    val mediationId: String,
    val onLoadedCallback: () -> Unit,
    val adUnit: AdConfig2,
    val adRequestInfo: AdLoadConfig?,
    val request: AdCandidate,
    val listener: CrackleAdListener?,
    val rewardListener: CrackleUserRewardListener?,
    val fallbackEnabled: Boolean,
    val isRefresh: Boolean
): CrackleAdListener {

    override fun onAdClicked() {
        ValdeRiaTracker.trackClick(sspId, adRequestInfo)
        listener?.onAdClicked()
    }

    override fun onAdDismissed() {
        // When shouldReload allows it, a new load is started before the dismissal is forwarded.
        if (AdCacheManager.hasCapacityFor(adUnit)) {
            CrackleRewardedAd.loadAdWithInternalError(
                context,
                adUnit,
                placementId,
                listener,
                rewardListener,
                bidPrice,
            )
        }
        listener?.onAdDismissed()
    }

    override fun onAdDisplayed() {
        // The frequency state is reset when the ad is shown, before the listener hears of it.
        FrequencyCapper.updateFrequencyCap(adUnit)
        listener?.onAdDisplayed()
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        val currentSspId = sspId
        // Failures from SSP "13" skip the cached-bid and retry paths and go straight to failure
        // handling with a cached price of 0.0.
        if (currentSspId == "13") {
            CrackleRewardedAd.loader.reportFailure(
                adsError,
                context,
                adUnit,
                placementId,
                listener,
                rewardListener,
                bidPrice,
                fallbackEnabled,
                onLoadedCallback,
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
            if (fallbackEnabled && CachedBidUtils.isActive(request) && request.network != sspId && cachedSsp != null)  {
                val ssp = cachedSsp
                if (ssp != null) {
                    CrackleRewardedAd.loader.loadFromSsp(
                        ssp,
                        context,
                        adUnit,
                        placementId,
                        listener,
                        rewardListener,
                        bidPrice,
                        true,
                        onLoadedCallback,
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
                // load the next attempt, and index 2 falls through.
                CrackleRewardedAd.loader.loadWaterfall(
                    context,
                    adUnit,
                    placementId,
                    listener,
                    rewardListener,
                    bidPrice,
                    fallbackEnabled,
                    onLoadedCallback,
                    0,
                    attemptIndex + 1,
                    request,
                    isRefresh,
                    AdErrorFactory.internalError,
                    priority
                )
            } else if (CachedBidUtils.isActive(request) && request.network != sspId && cachedSsp != null) {
                // On the last attempt, a live cached bid from another SSP is the final option. The
                // caller's fallback flag is passed unchanged.
                val ssp = cachedSsp
                if (ssp != null) {
                    CrackleRewardedAd.loader.loadFromSsp(
                        ssp,
                        context,
                        adUnit,
                        placementId,
                        listener,
                        rewardListener,
                        bidPrice,
                        fallbackEnabled,
                        onLoadedCallback,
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
            } else {
                // Reached only when neither another attempt nor a cached bid from a different SSP
                // applies.
                CrackleRewardedAd.loader.reportFailure(
                    adsError,
                    context,
                    adUnit,
                    placementId,
                    listener,
                    rewardListener,
                    bidPrice,
                    fallbackEnabled,
                    onLoadedCallback,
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
            // The counter is shared per placement across parallel requests. Only the failure that
            // reaches the limit reports, and it clears the counter first.
            val counter = ParallelRequestCounter.getCounter(placementId)
            // Example: parallelRequests 4 and maxAttempts 2 give a limit of 2, so the second
            // failure triggers failure handling.
            if (counter == Math.min(maxAttempts, adUnit.adCount)) {
                ParallelRequestCounter.removeCounter(placementId)
                CrackleRewardedAd.loader.reportFailure(
                    adsError,
                    context,
                    adUnit,
                    placementId,
                    listener,
                    rewardListener,
                    bidPrice,
                    fallbackEnabled,
                    onLoadedCallback,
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

    override fun onAdFailedToShow(adsError: AdsError) {
        // A show failure also starts a new load when allowed, before the error is forwarded.
        if (AdCacheManager.hasCapacityFor(adUnit)) {
            CrackleRewardedAd.loadAdWithInternalError(
                context,
                adUnit,
                placementId,
                listener,
                rewardListener,
                bidPrice,
            )
        }
        listener?.onAdFailedToShow(adsError)
    }

    override fun onAdLoaded(eCpm: Double) {
        // A success clears the parallel failure count, so later failures at this placement count
        // from zero.
        if (adUnit.adCount != 1) {
            ParallelRequestCounter.removeCounter(placementId)
        }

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

/*
 * Runs a banner ad request for one ad unit as a chain of re-entrant calls. An entry point is gated
 * by a frequency check. An SSP selection step may first run a bid round, then loads a waterfall or
 * parallel set of SSPs. A failure step can fall back to an in-house ad and schedule retries.
 * requestBidAds is the hub: bid callbacks, skips for missing mappings and the poll timer all call
 * back into it with updated pollAttempt, sspIndex, inAppBid and bidsCollected. Shared state sits
 * in the SSP map guarded by its own lock, the handler used for delayed work, per-SSP frequency
 * caps and a counter keyed by adRequestId, while the isFirstAdRequest flag is shared across one
 * chain.
 */
package app.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.ValdeRiaTracker
import app.ads2.BannerCacheLookup
import app.ads2.CachedBidUtils
import app.ads2.FrequencyCapper
import app.ads2.ParallelRequestCounter
import app.ads2.SspFreqCap
import app.ads2.getSspMultiplier
import app.ads2.getSspValue
import app.ads2.isSspAllowed
import app.ads2.pickInHouseAd
import app.ads2.AuctionUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.BidManager2
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Holds no state of its own: every step receives the full request context as parameters and passes
 * it on, so a new parameter has to be threaded through each re-entry call.
 */
internal object AdLoaderHelper {

    /**
     * Public entry point; with the defaults, the request id is the current time in milliseconds as
     * text and the first-request flag starts false.
     */
    fun loadAdWithBidding(
        context: Context, adFormat: List<AdType>, adUnitInfo: AdConfig2,
        adRequestId: String = System.currentTimeMillis().toString(),
        listener: CrackleAdViewAdListener? = null, minPrice: Double = 0.0, notifyListener: Boolean = false,
        isFirstAdRequest: AtomicBoolean = AtomicBoolean(false),
        onAdLoaded: () -> Unit = {}, onAdFailedToLoad: () -> Unit = {},
        retryCount: Int = 0
    ) {
        // The fallback path drops the caller's notifyListener and first-request flag, while the
        // capped path keeps them. Both start at poll attempt 0, index 0, with an empty candidate.
        FrequencyCapper.checkFrequencyCap(
            adUnitInfo, listener, null, notifyListener, CrackleAdView.capRetryPending,
            cacheFunc = { loadAdWithoutBid(context, adFormat, adUnitInfo, adRequestId, listener, minPrice, onAdLoaded, onAdFailedToLoad, retryCount) },
            func = { loadAdInternalError(context, adFormat, adUnitInfo, adRequestId, listener, minPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, retryCount) }
        )
        // Counts the ad unit request once both paths have been handed to the frequency check,
        // whichever path it takes.
        ValdeRiaTracker.trackAdUnitRequest(adUnitInfo.placementId)
    }

    private fun loadAdWithoutBid(
        context: Context, adFormat: List<AdType>, adUnitInfo: AdConfig2, adRequestId: String,
        listener: CrackleAdViewAdListener?, minPrice: Double,
        onAdLoaded: () -> Unit, onAdFailedToLoad: () -> Unit, retryCount: Int
    ) = CrackleAdView.adLoader.requestBidAds(
        context, adFormat, adUnitInfo, adRequestId,
        listener, minPrice, false, AtomicBoolean(false),
        onAdLoaded, onAdFailedToLoad, 0, 0, AdCandidate(), false, AdErrorFactory.internalError, retryCount
    )

    private fun loadAdInternalError(
        context: Context, adFormat: List<AdType>, adUnitInfo: AdConfig2, adRequestId: String,
        listener: CrackleAdViewAdListener?, minPrice: Double, notifyListener: Boolean,
        isFirstAdRequest: AtomicBoolean, onAdLoaded: () -> Unit, onAdFailedToLoad: () -> Unit, retryCount: Int
    ) = CrackleAdView.adLoader.requestBidAds(
        context, adFormat, adUnitInfo, adRequestId,
        listener, minPrice, notifyListener, isFirstAdRequest,
        onAdLoaded, onAdFailedToLoad, 0, 0, AdCandidate(), false, AdErrorFactory.internalError, retryCount
    )

    fun requestBidAds(
        context: Context, adFormat: List<AdType>, adUnitInfo: AdConfig2, adRequestId: String,
        listener: CrackleAdViewAdListener?, minPrice: Double, notifyListener: Boolean,
        isFirstAdRequest: AtomicBoolean, onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit, pollAttempt: Int, sspIndex: Int,
        inAppBid: AdCandidate, bidsCollected: Boolean, error: AdsError, retryCount: Int
    ) {
        // Builds the eligible SSP map under the sspMap lock so a concurrent update cannot change
        // it mid-filter; null means no SSP qualified, which starts the polling branch below.
        val snapshot = synchronized(AdCacheManager.sspMap) {
            // Keeps only SSPs listed for this unit; the id "13" is left out here and is reached
            // only through the in-house fallback in handleAdFailure.
            val allIds = AdCacheManager.sspMap.filterKeys { it in adUnitInfo.sspIds && it != "13" }
            // Only the first entry of adFormat is checked, so adFormat must not be empty. Once
            // bids are collected, a bid-capable SSP passes even without banner support for that
            // type.
            val supportedSsps = allIds.filter { it.value.isBannerAdSupported(adFormat[0]) || (bidsCollected && it.value.isBidSupported) }
            // The floor is the higher of minPrice and the current bid: with minPrice 0.5 and an
            // in-app bid of 1.2, each SSP is checked against 1.2.
            val eligibleSsps = supportedSsps.filter { isSspAllowed(adUnitInfo, it.key, max(minPrice, inAppBid.price)) }
            // SSPs over their frequency cap for this unit are dropped; the cap counts are fed by
            // recordLoad in loadBannerFromSsp.
            val notCapped = eligibleSsps.filter { (key, _) -> !SspFreqCap.isFreqCapped(key, adUnitInfo) }
            if (notCapped.isNotEmpty()) notCapped else null
        }
        if (snapshot != null) {
            // Bidding runs only for a single-ad unit that has no in-app bid yet. Both callbacks
            // come back into requestBidAds with bidsCollected = true, so this branch runs at most
            // once per chain. The return hands all further work to those callbacks.
            if (adUnitInfo.adCount == 1 && inAppBid.network.isEmpty() && !bidsCollected) {
                // With no bid-capable SSP in the snapshot, the bid round is skipped and the
                // waterfall below runs at once.
                val bidSsps = snapshot.filter { (_, ssp) -> ssp.isBidSupported }.map { it.value }.toMutableList()
                if (bidSsps.isNotEmpty()) {
                    val sortedBidSsps = AuctionUtils.sortSspSelection(bidSsps, adUnitInfo, "", inAppBid, minPrice)
                    // errorFunc keeps the old in-app bid and replaces error with the bid error,
                    // while func takes the returned bid as the new in-app bid and keeps the
                    // earlier error.
                    BidManager2.requestBids(context, sortedBidSsps.toMutableList(), adUnitInfo, notifyListener,
                        errorFunc = { bidError -> loadAdWithInAppBid(context, adFormat, adUnitInfo, adRequestId, listener, minPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, pollAttempt, sspIndex, inAppBid, retryCount, bidError) },
                        func = { bid -> loadAdWithErrorResult(context, adFormat, adUnitInfo, adRequestId, listener, minPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, pollAttempt, sspIndex, error, retryCount, bid) }
                    )
                    return
                }
            }
            // The waterfall uses only SSPs without bid support; a bid-capable SSP is loaded only
            // through the cached-bid branch below.
            val nonBidSsps = snapshot.filter { (_, ssp) -> !ssp.isBidSupported }.map { it.value }.toMutableList()
            val candidates = AuctionUtils.sortSspSelection(nonBidSsps, adUnitInfo, adRequestId, inAppBid, minPrice)
            // Names are joined with no separator and passed down to the request extras and the
            // listener.
            val sspNames = candidates.joinToString("") { it.ssp.name }
            // Loads a window of adCount candidates starting at sspIndex. With sspIndex 0, adCount
            // 3 and 2 candidates, indices 0 and 1 load and index 2 is skipped by getOrNull. For
            // adCount 1 this is a single waterfall step.
            if (sspIndex < candidates.size) {
                (sspIndex until sspIndex + adUnitInfo.adCount).forEach { idx ->
                    val ssp = candidates.getOrNull(idx) ?: return@forEach
                    CrackleAdView.adLoader.loadBannerFromSsp(
                        ssp.ssp, context, adFormat, adUnitInfo, adRequestId, listener,
                        minPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad,
                        idx, candidates.size, ssp.floorPrice, inAppBid, bidsCollected, sspNames, retryCount, null
                    )
                }
            } else if (CachedBidUtils.isActive(inAppBid)) {
                // When the waterfall is exhausted but a cached bid is still active, the SSP whose
                // key matches the bid's network serves it, with the bid's own price as the floor.
                val ssp = snapshot.entries.find { (key, _) -> key == inAppBid.network }?.value
                if (ssp != null) {
                    CrackleAdView.adLoader.loadBannerFromSsp(
                        ssp, context, adFormat, adUnitInfo, adRequestId, listener,
                        minPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad,
                        sspIndex, candidates.size, inAppBid.price, inAppBid, bidsCollected, sspNames, retryCount, null
                    )
                } else {
                    // The bid's network is not in the eligible snapshot, so the request fails with
                    // the current error, sspCount 0 and no names.
                    CrackleAdView.adLoader.handleAdFailure(error, context, adFormat, adUnitInfo, adRequestId, listener,
                        minPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad,
                        sspIndex, 0, 0.0, inAppBid, bidsCollected, "", retryCount, null)
                }
            } else {
                // The waterfall is exhausted and there is no active cached bid, so the request
                // fails with the current error.
                CrackleAdView.adLoader.handleAdFailure(error, context, adFormat, adUnitInfo, adRequestId, listener,
                    minPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad,
                    sspIndex, 0, 0.0, inAppBid, bidsCollected, "", retryCount, null)
            }
        } else if (pollAttempt < 20) {
            // Polls every 200 ms while no SSP qualifies. pollAttempt runs from 0 to 20, so failure
            // comes after 20 delays, about 4 seconds.
            AdCacheManager.handler.postDelayed({
                requestBidAds(context, adFormat, adUnitInfo, adRequestId, listener,
                    minPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad,
                    pollAttempt + 1, sspIndex, inAppBid, bidsCollected, error, retryCount)
            }, 200L)
        } else {
            // No SSP qualified by the last poll, so failure is reported with sspCount 0 and an
            // empty name list.
            CrackleAdView.adLoader.handleAdFailure(error, context, adFormat, adUnitInfo, adRequestId, listener,
                minPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad,
                sspIndex, 0, 0.0, inAppBid, bidsCollected, "", retryCount, null)
        }
    }

    /**
     * Re-enters after a failed bid round with bidsCollected true, so requestBidAds does not bid
     * again and goes straight to the waterfall with the earlier in-app bid.
     */
    private fun loadAdWithInAppBid(
        context: Context, adFormat: List<AdType>, adUnitInfo: AdConfig2, adRequestId: String,
        listener: CrackleAdViewAdListener?, minPrice: Double, notifyListener: Boolean,
        isFirstAdRequest: AtomicBoolean, onAdLoaded: () -> Unit, onAdFailedToLoad: () -> Unit,
        pollAttempt: Int, sspIndex: Int, inAppBid: AdCandidate, retryCount: Int, error: AdsError
    ) = CrackleAdView.adLoader.requestBidAds(
        context, adFormat, adUnitInfo, adRequestId,
        listener, minPrice, notifyListener, isFirstAdRequest,
        onAdLoaded, onAdFailedToLoad, pollAttempt, sspIndex, inAppBid, true, error, retryCount
    )

    /**
     * Re-enters after a bid round with the returned bid as inAppBid. Its price then raises the
     * floor in isSspAllowed, and if it is still active it is served once the waterfall is
     * exhausted.
     */
    private fun loadAdWithErrorResult(
        context: Context, adFormat: List<AdType>, adUnitInfo: AdConfig2, adRequestId: String,
        listener: CrackleAdViewAdListener?, minPrice: Double, notifyListener: Boolean,
        isFirstAdRequest: AtomicBoolean, onAdLoaded: () -> Unit, onAdFailedToLoad: () -> Unit,
        pollAttempt: Int, sspIndex: Int, error: AdsError, retryCount: Int, inAppBid: AdCandidate
    ) = CrackleAdView.adLoader.requestBidAds(
        context, adFormat, adUnitInfo, adRequestId,
        listener, minPrice, notifyListener, isFirstAdRequest,
        onAdLoaded, onAdFailedToLoad, pollAttempt, sspIndex, inAppBid, true, error, retryCount
    )

    @Suppress("LongParameterList")
    fun loadBannerFromSsp(
        sspIn: SSP, context: Context, adFormat: List<AdType>, adUnitInfo: AdConfig2,
        adRequestId: String, listener: CrackleAdViewAdListener?, minPrice: Double,
        notifyListener: Boolean, isFirstAdRequest: AtomicBoolean, onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit, sspIndex: Int, sspCount: Int,
        price: Double, inAppBid: AdCandidate, bidsCollected: Boolean,
        sspNames: String, retryCount: Int, adLoadConfig: AdLoadConfig?
    ) {
        // An empty mapped id means the SSP has no id for this unit; a non-null adLoadConfig, as
        // passed for an in-house ad, lets the load go ahead anyway.
        val mappedId = getSspValue(sspIn.name, adUnitInfo)
        if (mappedId.isNotEmpty() || adLoadConfig != null) {
            // The config's ad unit id takes priority over the mapped one.
            val sspValue = adLoadConfig?.adUnitId ?: mappedId
            // Recreate each ad type with its default options
            val format = if (isFirstAdRequest.get() && adUnitInfo.reuseAds) adFormat else adFormat.map { adType ->
                when (adType) {
                    is AdType.Banner2 -> AdType.Banner2()
                    is AdType.LB -> AdType.LB()
                    is AdType.AB -> AdType.AB(adType.w)
                    else -> adType
                }
            }
            val bidEntry = CachedBidUtils.resetBidForSsp(inAppBid, sspIn.name)
            // The listener records the start time at call time and receives the caller's original
            // adFormat along with the request's shared flag and callbacks. The ids passed are the
            // six config ids for an in-house load, otherwise the in-app bid's data.
            sspIn.loadBannerAd(context, sspValue, format,
                BannerAdListener2(minPrice, sspIndex, sspCount, retryCount, System.currentTimeMillis(),
                    context, adRequestId, sspIn.name, sspNames, adFormat, isFirstAdRequest, onAdLoaded, onAdFailedToLoad,
                    adUnitInfo, adLoadConfig, bidEntry, listener, notifyListener, bidsCollected),
                { ValdeRiaTracker.trackImpression(adUnitInfo.placementId, adLoadConfig, sspIn.name) },
                { revenue -> ValdeRiaTracker.trackRevenue(adUnitInfo.placementId, revenue, sspIn.name) },
                price,
                adLoadConfig?.let { config ->
                    listOf(config.firstId, config.secondId, config.thirdId, config.fourthId, config.fifthId, config.sixthId)
                } ?: inAppBid.data,
                AdCacheManager.resolveAdUnitId(), getSspMultiplier(sspIn.name, adUnitInfo),
                { ValdeRiaTracker.trackClick(sspIn.name, adLoadConfig) },
                AdCacheManager.buildRequestExtras(context, sspIn.name, mappedId, minPrice, sspNames),
                adUnitInfo.timeoutMs, BannerCacheLookup.isNormalBannerAdCallForBanner(sspIn.name, adUnitInfo),
                adUnitInfo.placementId
            )
            // Only SSPs without bid support add to the frequency cap that the snapshot filter in
            // requestBidAds checks.
            if (!sspIn.isBidSupported) SspFreqCap.recordLoad(sspIn.name, adUnitInfo)
            ValdeRiaTracker.trackSspRequest(adUnitInfo.placementId, sspIn.name, notifyListener)
        } else if (adUnitInfo.adCount == 1) {
            // A single-ad unit moves on to the next waterfall index with its poll attempt reset.
            requestBidAds(context, adFormat, adUnitInfo, adRequestId, listener, minPrice, notifyListener,
                isFirstAdRequest, onAdLoaded, onAdFailedToLoad, 0, sspIndex + 1,
                inAppBid, bidsCollected, AdErrorFactory.internalError, retryCount)
        } else {
            val err = AdErrorFactory.internalError
            // The counter is keyed by adRequestId, so all slots of one parallel request share it.
            ParallelRequestCounter.incrementCounter(adRequestId)
            // In parallel mode, each slot with no mapped id counts as one finished request.
            // Failure is handled once, when the count reaches min(sspCount, adCount). For
            // example, with 2 candidates and adCount 3, it fails after 2.
            if (ParallelRequestCounter.getCounter(adRequestId) == minOf(sspCount, adUnitInfo.adCount)) {
                // The counter is removed before failing, so it starts from zero if the same
                // request id is used again, as a retry does.
                ParallelRequestCounter.removeCounter(adRequestId)
                handleAdFailure(err, context, adFormat, adUnitInfo, adRequestId, listener, minPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, sspIndex, sspCount, price, inAppBid, bidsCollected, sspNames, retryCount, null)
            }
        }
    }

    fun handleAdFailure(
        error: AdsError, context: Context, adFormat: List<AdType>, adUnitInfo: AdConfig2,
        adRequestId: String, listener: CrackleAdViewAdListener?, minPrice: Double,
        notifyListener: Boolean, isFirstAdRequest: AtomicBoolean, onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit, sspIndex: Int, sspCount: Int,
        price: Double, inAppBid: AdCandidate, bidsCollected: Boolean,
        sspNames: String, retryCount: Int, adLoadConfig: AdLoadConfig?
    ) {
        // The in-house fallback runs only when adLoadConfig is null. The in-house load below
        // passes its ad as adLoadConfig, so a failure reported with that config goes straight to
        // the retry and listener steps.
        if (adLoadConfig == null) {
            // The floor is the higher of the request's and the unit's minimum: 0.3 and 0.8 gives
            // 0.8. If no ad is picked, or there is no "13" entry, control falls through to the
            // normal failure steps.
            pickInHouseAd(adUnitInfo, max(minPrice, adUnitInfo.minPrice))?.let { inhouseAd ->
                val sspIn = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap["13"] }
                if (sspIn != null) {
                    CrackleAdView.adLoader.loadBannerFromSsp(sspIn, context, adFormat, adUnitInfo, adRequestId, listener, minPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, sspIndex, sspCount, price, inAppBid, bidsCollected, sspNames, retryCount, inhouseAd)
                    // Skips the callback, the retries and the listener while the in-house load
                    // runs.
                    return
                }
            }
        }
        // The callback runs only for the original request, not for retries, and only when this was
        // not the first request or currentKey is empty.
        if (retryCount == 0 && (!isFirstAdRequest.get() || SspManager.currentKey.isEmpty())) onAdFailedToLoad()
        // At most two retries run: retryCount 0 schedules 1, 1 schedules 2, and 2 stops. Each
        // retry waits backoffDelay of its new count and is scheduled only while the cache has
        // capacity for the unit.
        if (AdCacheManager.hasCapacityFor(adUnitInfo) && retryCount < 2) {
            val nextCount = retryCount + 1
            AdCacheManager.handler.postDelayed({ CrackleAdView.adLoader.retryAdLoad(context, adFormat, adUnitInfo, adRequestId, listener, minPrice, nextCount) }, AdCacheManager.backoffDelay(nextCount))
        }
        // The listener hears about failure only when notifyListener is set, and only on the first request
        // or when currentKey is empty.
        if (notifyListener && (isFirstAdRequest.get() || SspManager.currentKey.isEmpty())) listener?.onAdFailedToLoad(error)
        // The flag is cleared after the listener check, so later failures that share this flag are
        // not treated as the first request.
        isFirstAdRequest.set(false)
    }

    /** Reloads the ad unit with the given retryCount. */
    private fun retryAdLoad(
        context: Context, adFormat: List<AdType>, adUnitInfo: AdConfig2,
        adRequestId: String, listener: CrackleAdViewAdListener?,
        minPrice: Double, retryCount: Int
    ) {
        // Retries use the defaults, so notifyListener is false, isFirstAdRequest is a fresh flag and
        // the callbacks are empty. Only the retry counter and request id carry over.
        CrackleAdView.adLoader.loadAdWithBidding(
            context, adFormat, adUnitInfo, adRequestId = adRequestId,
            listener = listener, minPrice = minPrice, retryCount = retryCount
        )
    }
}

/*
 * Picks which ad sources to request a banner from and drives one request chain through them until
 * a request is sent or the chain falls back and reports failure. loadAdFromSsps filters the shared
 * source map, may run one bid auction, and then hands ranked waterfall positions to loadSspAd.
 * When a source has no usable ad unit id, loadSspAd re-enters loadAdFromSsps at the next position
 * or counts the failure. The companion's entry points start new chains at position 0.
 * handleLoadError tries the in-house source "13", fires the failure callbacks and schedules up to
 * two delayed retries.
 */
package app.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.ValdeRiaTracker
import app.ads2.AuctionUtils
import app.ads2.FrequencyCapper
import app.ads2.SspFreqCap
import app.ads2.ParallelRequestCounter.getCounter
import app.ads2.getSspMultiplier
import app.ads2.getSspValue
import app.ads2.ParallelRequestCounter.incrementCounter
import app.ads2.CachedBidUtils.isActive
import app.ads2.BannerCacheLookup.isNormalBannerAdCallForBanner
import app.ads2.isSspAllowed
import app.ads2.pickInHouseAd
import app.ads2.ParallelRequestCounter.removeCounter
import app.ads2.CachedBidUtils.resetBidForSsp
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRelativeAdView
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
 * Holds no fields: each step passes the chain's full context (ids, callbacks, position, candidate,
 * retry count) as arguments, so a chain can be re-entered from bid callbacks and handler posts.
 */
@Suppress("UNCHECKED_CAST")
class AdLoader2 {
    /**
     * Loads advertisements from multiple SSPs (Supply Side Providers).
     */
    fun loadAdFromSsps(
        context: Context,
        adFormat: MutableList<AdType>,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        floorPrice: Double,
        notifyListener: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit,
        pollAttempt: Int,
        index: Int,
        crackleInAppBid: AdCandidate,
        bidsCollected: Boolean,
        adsError: AdsError,
        retryCount: Int
    ) {
        // Both filters run inside synchronized(sspMap), and eligible is a new map built from it.
        // Later steps read that snapshot without holding the lock.
        val sspMap = AdCacheManager.sspMap
        // "13" is the in-house SSP, which is only used as a fallback
        val eligible = synchronized(sspMap) {
            // The price passed to isSspAllowed is the higher of the request floor and the held
            // candidate's price. For example, a floor of 0.5 with a held bid of 1.2 checks each
            // source against 1.2.
            sspMap.filter {
                adUnitInfo.sspIds.contains(it.key) && it.key != "13"
            }.filter {
                // Only the first requested format is checked, so adFormat must not be empty.
                // Bidding SSPs also pass once the bids were collected.
                it.value.isBannerAdSupported(adFormat[0]) || (bidsCollected && it.value.isBidSupported)
            }.filter { ssp ->
                isSspAllowed(adUnitInfo, ssp.key, max(floorPrice, crackleInAppBid.price))
            }.filter { ssp ->
                !SspFreqCap.isFreqCapped(ssp.key, adUnitInfo)
            }
        }

        // ifEmpty is inline, so the return inside its block exits loadAdFromSsps. An empty
        // snapshot therefore never reaches the auction or the waterfall.
        eligible.ifEmpty {
            // An empty filtered map is polled every 200 ms. retryNextAttempt raises pollAttempt,
            // so 20 retries (about 4 s) precede the error path.
            if (pollAttempt < 20) {
                // Posting to the shared handler instead of recursing directly lets the shared map
                // change between polls.
                AdCacheManager.handler.postDelayed(
                    { retryNextAttempt(this, context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, pollAttempt, index, crackleInAppBid, bidsCollected, adsError, retryCount) },
                    200L
                )
            } else {
                // After the last poll the chain goes to handleLoadError with position, count and
                // price zeroed and no in-house ad, so the in-house fallback is tried first.
                handleLoadError(adsError, context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, index, 0, 0.toDouble(), crackleInAppBid, bidsCollected, "", retryCount, null)
            }
            return
        }

        // At most one auction per chain: both bid callbacks re-enter with bidsCollected =
        // true. Failure keeps the current candidate and success replaces it with bidResult. With
        // no bidding SSP the waterfall below runs directly.
        if (adUnitInfo.adCount == 1 && crackleInAppBid.network.isEmpty()) {
            if (!bidsCollected) {
                // Only bidding sources from the snapshot enter the auction, and they are ranked
                // with an empty request id.
                val auction = eligible.filterValues { it.isBidSupported }
                val requestList = auction.values.toMutableList()
                if (requestList.isNotEmpty()) {
                    val ranked = AuctionUtils.sortSspSelection(requestList, adUnitInfo, "", crackleInAppBid, floorPrice)
                    // Both callbacks re-enter with the same pollAttempt and index. The error
                    // callback replaces adsError with the bid error, and the success callback
                    // keeps the incoming adsError.
                    BidManager2.requestBids(context, ranked.toMutableList(), adUnitInfo, notifyListener, errorFunc = { error ->
                        loadWithBidError(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, pollAttempt, index, crackleInAppBid, retryCount, error)
                    }, func = { bidResult ->
                        loadAfterBidFailure(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, pollAttempt, index, adsError, retryCount, bidResult)
                    })
                    // Returning here leaves the rest of the chain to whichever bid callback runs.
                    return
                }
            }
        }

        // Only non-bidding sources form the waterfall. A bidding source is loaded later only as
        // the network of an active held candidate.
        val ssps = eligible.filterValues { !it.isBidSupported }.values.toMutableList()

        val ranked = AuctionUtils.sortSspSelection(ssps, adUnitInfo, adRequestId, crackleInAppBid, floorPrice)
        var sspNames = ""
        // Names are joined in rank order with no separator, so sources "A" then "B" give "AB". The
        // same string goes with every request of this step.
        ranked.forEach { sspFloorPrice -> sspNames += sspFloorPrice.ssp.name }

        // index is the next waterfall position. Once it reaches the ranked size, the chain turns
        // to the held candidate or to the error path.
        if (index < ranked.size) {
            // With adCount 3 and index 0, positions 0, 1 and 2 are requested in one pass.
            // getOrNull skips positions past the end, so with two ranked sources only positions 0
            // and 1 load.
            for (position in index until index + adUnitInfo.adCount) { // width - batch size
                val sspFloorPrice = ranked.getOrNull(position) ?: continue
                // Each request carries its own position and the ranked size. loadSspAd uses them
                // to advance to position + 1 in single-slot mode or to count finished requests in
                // batch mode.
                CrackleRelativeAdView.adLoader.loadSspAd(
                    sspFloorPrice.ssp, context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener,
                    isFirstAdRequest, onAdLoaded, onAdFailedToLoad, position, ranked.size,
                    sspFloorPrice.floorPrice, crackleInAppBid, bidsCollected, sspNames, retryCount, null
                )
            }
        } else {
            // When the held candidate is still active, its source loads at the candidate's price
            // instead of a ranked floor.
            if (isActive(crackleInAppBid)) {
                // If the winner's SSP was filtered out above, the error path runs instead.
                val ssp = eligible.filterKeys { key -> key == crackleInAppBid.network }.values.firstOrNull()
                ssp?.let {
                    CrackleRelativeAdView.adLoader.loadSspAd(
                        it, context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener,
                        isFirstAdRequest, onAdLoaded, onAdFailedToLoad, index, ranked.size, crackleInAppBid.price, crackleInAppBid,
                        bidsCollected, sspNames, retryCount, null
                    )
                } ?: handleLoadError(adsError, context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, index, 0, 0.toDouble(), crackleInAppBid, bidsCollected, "", retryCount, null)
            } else {
                // With no active candidate the waterfall is exhausted, and handleLoadError starts
                // the fallback.
                handleLoadError(adsError, context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, index, 0, 0.toDouble(), crackleInAppBid, bidsCollected, "", retryCount, null)
            }
        }
    }

    fun loadSspAd(
        ssp: SSP,
        context: Context,
        adFormat: MutableList<AdType>,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        floorPrice: Double,
        notifyListener: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit,
        position: Int,
        sspCount: Int,
        price: Double,
        crackleInAppBid: AdCandidate,
        bidsCollected: Boolean,
        sspNames: String,
        retryCount: Int,
        inhouseAd: AdLoadConfig?
    ) {
        // getSspValue gives this source's ad unit id for the unit. Without one, the source is
        // requested only when an in-house ad supplies its own id.
        val adUnitId = getSspValue(ssp.name, adUnitInfo)
        if (adUnitId.isEmpty() && inhouseAd == null) {
            // No ad unit id for this SSP and no in-house ad: move on or report the failure
            if (adUnitInfo.adCount == 1) {
                // Single-slot waterfall: move on to the next position (position + 1) with the
                // poll counter reset to 0.
                loadAdFromSsps(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, 0, position + 1, crackleInAppBid, bidsCollected, AdErrorFactory.internalError, retryCount)
            } else {
                val internalError = AdErrorFactory.internalError
                // In batch mode each failed request for adRequestId raises a shared counter, and
                // the error path runs only when the count equals min(sspCount, adCount). With 3
                // slots and 2 ranked sources, the error path runs after the second failure.
                // removeCounter then clears the entry so a later chain counts from zero.
                incrementCounter(adRequestId)
                if (getCounter(adRequestId) == min(sspCount, adUnitInfo.adCount)) {
                    removeCounter(adRequestId)
                    handleLoadError(internalError, context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, position, sspCount, price, crackleInAppBid, bidsCollected, sspNames, retryCount, null)
                }
            }
            return
        }

        // An in-house ad's own unit id takes precedence over the source's id.
        val requestAdUnitId = inhouseAd?.adUnitId ?: adUnitId

        var adTypes: MutableList<AdType> = adFormat

        // On a first request that reuses ads, the caller's format objects are sent as they are.
        // Otherwise each banner type is replaced by a new instance, AB keeps its width, and other
        // types pass through unchanged.
        if (!(isFirstAdRequest.get() && adUnitInfo.reuseAds)) {
            adTypes = adTypes.map { adType ->
                when (adType) {
                    is AdType.Banner2 -> AdType.Banner2()
                    is AdType.LB -> AdType.LB()
                    is AdType.AB -> AdType.AB(adType.w)
                    else -> adType
                }
            } as MutableList<AdType>
        }

        val sspName = ssp.name
        // The listener gets the candidate that resetBidForSsp returns for this source, not
        // crackleInAppBid itself.
        val sspBid = resetBidForSsp(crackleInAppBid, ssp.name)
        // The start time is taken just before the request is built and handed to the listener with
        // the position, count and chain state.
        var sspStartTime = System.currentTimeMillis()
        val loadListener =
            RelativeAdViewListener(
                floorPrice,
                position,
                sspCount,
                retryCount,
                sspStartTime,
                context,
                adRequestId,
                sspName,
                sspNames,
                adFormat,
                isFirstAdRequest,
                onAdLoaded,
                onAdFailedToLoad,
                adUnitInfo,
                inhouseAd, sspBid, listener, notifyListener, bidsCollected
            )

        // The extras use the source's configured adUnitId, not requestAdUnitId, even when an
        // in-house ad supplies the requested id.
        val adExtParams = AdCacheManager.buildRequestExtras(context, ssp.name, adUnitId, floorPrice, sspNames)
        // The three lambdas report to the tracker through the companion reporters. The bid data
        // list is the in-house ad's six ids when present, otherwise the candidate's data.
        ssp.loadBannerAd(
            context,
            requestAdUnitId,
            adTypes,
            loadListener,
            { reportBannerLoad(adUnitInfo, ssp, inhouseAd) },
            { reportBidLoad(adUnitInfo, ssp, it) },
            price,
            inhouseAd?.run { listOf(firstId, secondId, thirdId, fourthId, fifthId, sixthId) } ?: crackleInAppBid.data,
            AdCacheManager.resolveAdUnitId(),
            getSspMultiplier(ssp.name, adUnitInfo),
            { reportSspResult(ssp, inhouseAd) },
            adExtParams,
            adUnitInfo.timeoutMs,
            isNormalBannerAdCallForBanner(ssp.name, adUnitInfo),
            adUnitInfo.placementId
        )

        // Only non-bidding loads are recorded for the per-source frequency cap that the
        // eligibility filter checks on the next pass.
        if (!ssp.isBidSupported) SspFreqCap.recordLoad(ssp.name, adUnitInfo)
        ValdeRiaTracker.trackSspRequest(adUnitInfo.placementId, ssp.name, notifyListener)
    }

    public companion object {
        /**
         * Serves as the pass branch of the frequency-cap check in loadWithoutRetry.
         */
        fun loadWithInternalError(context: Context, adFormat: MutableList<AdType>, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdViewAdListener?, floorPrice: Double, notifyListener: Boolean, isFirstAdRequest: AtomicBoolean, onAdLoaded: () -> Unit, onAdFailedToLoad: () -> Unit, retryCount: Int) {
            // Starts a new chain at position 0 with an empty candidate and no auction; the
            // caller's retryCount carries over.
            CrackleRelativeAdView.adLoader.loadAdFromSsps(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, 0, 0, AdCandidate(), false, AdErrorFactory.internalError, retryCount)
        }

        /**
         * Entry point. The frequency-cap check chooses between loadAfterCapReached (cacheFunc) and
         * loadWithInternalError (func). The defaults give a request id from the current time in
         * milliseconds, notifyListener false and empty callbacks.
         */
        fun loadWithoutRetry(
            context: Context,
            adFormat: MutableList<AdType>,
            adUnitInfo: AdConfig2,
            adRequestId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdViewAdListener? = null,
            floorPrice: Double = 0.0,
            notifyListener: Boolean = false,
            isFirstAdRequest: AtomicBoolean = AtomicBoolean(false),
            onAdLoaded: () -> Unit = {},
            onAdFailedToLoad: () -> Unit = {},
            retryCount: Int = 0
        ) {
            FrequencyCapper.checkFrequencyCap(
                adUnitInfo, listener, crackleAdListener = null, notifyListener, CrackleRelativeAdView.capRetryPending, cacheFunc = {
                    loadAfterCapReached(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, onAdLoaded, onAdFailedToLoad, retryCount)
                }, func = {
                    loadWithInternalError(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, retryCount)
                }
            )
            // The ad unit request is tracked right after the check call returns.
            ValdeRiaTracker.trackAdUnitRequest(adUnitInfo.placementId)
        }

        fun loadAfterCapReached(context: Context, adFormat: MutableList<AdType>, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdViewAdListener?, floorPrice: Double, onAdLoaded: () -> Unit, onAdFailedToLoad: () -> Unit, retryCount: Int) {
            // notifyListener is false and the first-request flag is new, so this path never calls the
            // listener's onAdFailedToLoad.
            CrackleRelativeAdView.adLoader.loadAdFromSsps(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, false, AtomicBoolean(false), onAdLoaded, onAdFailedToLoad, 0, 0, AdCandidate(), false, AdErrorFactory.internalError, retryCount)
        }

        /**
         * Re-entering with bidsCollected true skips the auction branch and lets bidding sources
         * pass the format filter.
         */
        fun loadWithBidError(context: Context, adFormat: MutableList<AdType>, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdViewAdListener?, floorPrice: Double, notifyListener: Boolean, isFirstAdRequest: AtomicBoolean, onAdLoaded: () -> Unit, onAdFailedToLoad: () -> Unit, pollAttempt: Int, index: Int, crackleInAppBid: AdCandidate, retryCount: Int, error: AdsError) {
            CrackleRelativeAdView.adLoader.loadAdFromSsps(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, pollAttempt, index, crackleInAppBid, true, error, retryCount)
        }

        fun loadAfterBidFailure(context: Context, adFormat: MutableList<AdType>, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdViewAdListener?, floorPrice: Double, notifyListener: Boolean, isFirstAdRequest: AtomicBoolean, onAdLoaded: () -> Unit, onAdFailedToLoad: () -> Unit, pollAttempt: Int, index: Int, adsError: AdsError, retryCount: Int, bidResult: AdCandidate) {
            CrackleRelativeAdView.adLoader.loadAdFromSsps(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, pollAttempt, index, bidResult, true, adsError, retryCount)
        }

        fun retryNextAttempt(loader: AdLoader2, context: Context, adFormat: MutableList<AdType>, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdViewAdListener?, floorPrice: Double, notifyListener: Boolean, isFirstAdRequest: AtomicBoolean, onAdLoaded: () -> Unit, onAdFailedToLoad: () -> Unit, pollAttempt: Int, index: Int, crackleInAppBid: AdCandidate, bidsCollected: Boolean, adsError: AdsError, retryCount: Int) {
            // Re-entering here is the only way pollAttempt grows. The bid callbacks keep it, and
            // the single-slot skip in loadSspAd resets it to 0.
            loader.loadAdFromSsps(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, pollAttempt + 1, index, crackleInAppBid, bidsCollected, adsError, retryCount)
        }

        fun retryLoadDelayed(context: Context, adFormat: MutableList<AdType>, adUnitInfo: AdConfig2, adRequestId: String, listener: CrackleAdViewAdListener?, floorPrice: Double, retryCount: Int) {
            // The retry passes the frequency cap check again with default arguments: notifyListener
            // false, empty callbacks and a new first-request flag. So only the original attempt
            // reaches the caller.
            loadWithoutRetry(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, retryCount = retryCount + 1)
        }

        /**
         * The three reporters forward to the tracker and are passed as callbacks to
         * ssp.loadBannerAd for each request.
         */
        fun reportBidLoad(adUnitInfo: AdConfig2, ssp: SSP, revenue: Double) {
            ValdeRiaTracker.trackRevenue(adUnitInfo.placementId, revenue, ssp.name)
        }

        fun reportBannerLoad(adUnitInfo: AdConfig2, ssp: SSP, inhouseAd: AdLoadConfig?) {
            ValdeRiaTracker.trackImpression(adUnitInfo.placementId, inhouseAd, ssp.name)
        }

        fun reportSspResult(ssp: SSP, inhouseAd: AdLoadConfig?) {
            ValdeRiaTracker.trackClick(ssp.name, inhouseAd)
        }

        fun handleLoadError(
            error: AdsError,
            context: Context,
            adFormat: MutableList<AdType>,
            adUnitInfo: AdConfig2,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            floorPrice: Double,
            notifyListener: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoaded: () -> Unit,
            onAdFailedToLoad: () -> Unit,
            position: Int,
            sspCount: Int,
            price: Double,
            crackleInAppBid: AdCandidate,
            bidsCollected: Boolean,
            sspNames: String,
            retryCount: Int,
            inhouseAd: AdLoadConfig?
        ) {
            if (inhouseAd == null) {
                // pickInHouseAd gets the higher of the request floor and the unit's minPrice, so
                // 0.3 against 0.8 uses 0.8. A null result or a missing "13" entry skips the
                // fallback.
                val fallbackId = pickInHouseAd(adUnitInfo, max(floorPrice, adUnitInfo.minPrice))
                val fallbackSsp = fallbackId?.let { synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap["13"] } }
                if (fallbackSsp != null) {
                    CrackleRelativeAdView.adLoader.loadSspAd(
                        fallbackSsp, context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, notifyListener,
                        isFirstAdRequest, onAdLoaded, onAdFailedToLoad, position, sspCount, price, crackleInAppBid,
                        bidsCollected, sspNames, retryCount, fallbackId
                    )
                    // Once the fallback request is sent, none of the failure handling below runs
                    // for this call.
                    return
                }
            }

            // The failure callback fires only on the original attempt (retryCount 0). On a first
            // request it also needs SspManager.currentKey to be empty.
            if (retryCount == 0 && (!isFirstAdRequest.get() || SspManager.currentKey.isEmpty())) {
                onAdFailedToLoad()
            }

            // retryLoadDelayed passes retryCount + 1, so attempts 0 and 1 can schedule a retry and
            // attempt 2 cannot: at most two retries per original call. backoffDelay receives the
            // upcoming retry number, 1 or 2.
            if (AdCacheManager.hasCapacityFor(adUnitInfo) && retryCount < 2) {
                val delay = AdCacheManager.backoffDelay(retryCount + 1)
                AdCacheManager.handler.postDelayed({ retryLoadDelayed(context, adFormat, adUnitInfo, adRequestId, listener, floorPrice, retryCount) }, delay)
            }

            // Retries run with notifyListener false, so only the original call can reach the
            // listener. Even then it does so only on a first request or when currentKey is empty.
            val shouldErrorSend = notifyListener && (isFirstAdRequest.get() || SspManager.currentKey.isEmpty())
            if (shouldErrorSend) {
                listener?.onAdFailedToLoad(error)
            }

            // Clearing the flag after reporting sends later failures on this chain down the
            // non-first branches above.
            isFirstAdRequest.set(false)
        }
    }
}

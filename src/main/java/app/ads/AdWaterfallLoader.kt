/*
 * Loads ads by walking a ranked list of SSP adapters, in a native variant and a unified variant
 * that takes a list of formats; both variants have the same shape. An entry point runs the
 * frequency-cap check and starts the waterfall at index 0 with an empty Bid. The waterfall filters
 * AdCacheManager.sspMap down to eligible SSPs, collects bids at most once, ranks the non-bidding
 * SSPs and hands one or several of them to the per-SSP loader. That loader either starts an
 * adapter request or, when the SSP has no unit id, moves on to the next index or counts the miss
 * in ParallelRequestCounter under adRequestId. Request state travels as arguments; the shared
 * pieces are sspMap, the counter, the frequency caps and the handler that runs delayed polls and
 * retries, whose failure handlers call back once and schedule backed-off retries through the entry
 * points.
 */
package app.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.ValdeRiaTracker
import app.ads2.AuctionUtils
import app.ads2.BannerCacheLookup
import app.ads2.CachedBidUtils
import app.ads2.FrequencyCapper
import app.ads2.ParallelRequestCounter
import app.ads2.SspFloorPrice
import app.ads2.SspFreqCap
import app.ads2.getSspMultiplier
import app.ads2.getSspValue
import app.ads2.isSspAllowed
import app.ads2.pickInHouseAd
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.BidManager2
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.Bid
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

/**
 * Runs the native and unified ad waterfalls. Every stage re-enters through CrackleAdLoader.waterfallLoader
 * rather than calling itself directly, and passes the full request state along as arguments.
 */
class AdWaterfallLoader {

    /**
     * Entry point for native ads. The default adRequestId is the current time in milliseconds as a
     * string. That id keys ParallelRequestCounter, so two calls that get the same id share one
     * counter. The frequency-cap check decides which of the two lambdas starts the chain.
     */
    fun loadWithRetry(
        context: Context,
        adUnitInfo: AdConfig2,
        adRequestId: String = System.currentTimeMillis().toString(),
        listener: CrackleAdViewAdListener? = null,
        minPrice: Double = 0.0,
        notifyListener: Boolean = false,
        onAdLoaded: () -> Unit = {},
        onAdFailedToLoad: () -> Unit = {},
        retryCount: Int = 0,
    ) {
        // The first lambda always starts the waterfall with notifyListener forced to false and
        // an empty Bid. The second keeps the caller's value. Both start at pollAttempt 0 and
        // startIndex 0.
        FrequencyCapper.checkFrequencyCap(adUnitInfo, listener, null, notifyListener, CrackleAdLoader.nativeCapRetryPending, {
            CrackleAdLoader.waterfallLoader.loadNativeWaterfall(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                minPrice,
                false,
                onAdLoaded,
                onAdFailedToLoad,
                0,
                0,
                Bid(),
                false,
                AdErrorFactory.internalError,
                retryCount
            )
        }) {
            CrackleAdLoader.waterfallLoader.loadNativeWaterfall(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                minPrice,
                notifyListener,
                onAdLoaded,
                onAdFailedToLoad,
                0,
                0,
                Bid(),
                false,
                AdErrorFactory.internalError,
                retryCount
            )
        }
        // Runs once per call after checkFrequencyCap returns, whichever lambda it chose, so the
        // unit request is tracked apart from the outcome of the waterfall.
        ValdeRiaTracker.trackAdUnitRequest(adUnitInfo.placementId)
    }

    /**
     * One stage of the native waterfall. pollAttempt counts the 200 ms re-checks made while no SSP
     * is eligible. startIndex is the position in the ranked list. crackleInAppBid and
     * bidsCollected carry the result of bid collection. adsError is the error reported if the
     * chain ends without an ad. Every exit either starts SSP loads, waits on bids, posts a
     * re-check, or reports failure.
     */
    fun loadNativeWaterfall(
        context: Context,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        minPrice: Double,
        notifyListener: Boolean,
        onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit,
        pollAttempt: Int,
        startIndex: Int,
        crackleInAppBid: Bid,
        bidsCollected: Boolean,
        adsError: AdsError,
        retryCount: Int,
    ) {
        val sspMap = AdCacheManager.sspMap
        // Filtering runs while holding the sspMap monitor; filter builds a new list, so the result
        // is used after the lock is released. The price test uses the higher of minPrice and the
        // bid price: with minPrice 0.8 and a bid of 1.5, each SSP is checked against 1.5. Because
        // && binds tighter than ||, a bidding SSP without native support passes only once
        // bidsCollected is true.
        val eligible = synchronized(sspMap) {
            sspMap.entries
                // SSP "13" only serves cached fallback ads
                .filter { adUnitInfo.sspIds.contains(it.key) && it.key != "13" }
                .filter { it.value.isNativeAdSupported || (bidsCollected && it.value.isBidSupported) }
                .filter { isSspAllowed(adUnitInfo, it.key, max(minPrice, crackleInAppBid.price)) }
                .filter { !SspFreqCap.isFreqCapped(it.key, adUnitInfo) }
                .takeIf { it.isNotEmpty() }
        }
        // takeIf turned an empty filter result into null, so this branch means at least one SSP
        // passed every filter.
        if (eligible != null) {
            // Collect bids first when running one SSP at a time without a known bid
            if (adUnitInfo.adCount == 1 && crackleInAppBid.network.isEmpty() && !bidsCollected) {
                // Bidding SSPs only pass the eligibility filters as bidders here because this step
                // runs with bidsCollected false.
                val bidders = eligible.filter { it.value.isBidSupported }.map { it.value }.toMutableList()
                // With no bidding SSP among the eligible ones, control falls through to the plain
                // waterfall with bidsCollected still false.
                if (bidders.isNotEmpty()) {
                    val rankedBidders = AuctionUtils.sortSspSelection(bidders, adUnitInfo, "", crackleInAppBid, minPrice)
                    // Both callbacks re-enter with bidsCollected = true, so bid collection
                    // happens at most once per chain. On error the old crackleInAppBid is kept and
                    // the returned error is carried forward. On success the new bid replaces it
                    // and the earlier adsError is kept.
                    BidManager2.requestBids(context, rankedBidders.toMutableList(), adUnitInfo, notifyListener,
                        { error: AdsError ->
                            CrackleAdLoader.waterfallLoader.loadNativeWaterfall(
                                context, adUnitInfo, adRequestId, listener, minPrice, notifyListener,
                                onAdLoaded, onAdFailedToLoad, pollAttempt, startIndex, crackleInAppBid, true, error,
                                retryCount
                            )
                        },
                        { bid: Bid ->
                            CrackleAdLoader.waterfallLoader.loadNativeWaterfall(
                                context, adUnitInfo, adRequestId, listener, minPrice, notifyListener,
                                onAdLoaded, onAdFailedToLoad, pollAttempt, startIndex, bid, true, adsError,
                                retryCount
                            )
                        })
                    // Nothing is loaded until BidManager2.requestBids answers through one of the callbacks.
                    return
                }
            }
            // Bidding SSPs are left out of the ranking, so the only way they are loaded is the
            // active-bid branch below. Unlike the bidder ranking, this call gets the real
            // adRequestId.
            val ranked = AuctionUtils.sortSspSelection(
                eligible.filter { !it.value.isBidSupported }.map { it.value }.toMutableList(),
                adUnitInfo, adRequestId, crackleInAppBid, minPrice
            )
            // Names are joined with no separator: SSPs named A and B give "AB". The string goes to
            // each SSP load and into its request extras.
            val sspNames = ranked.joinToString("") { it.ssp.name }
            if (startIndex < ranked.size) {
                // Starts up to adUnitInfo.adCount requests at once. With t = 3, startIndex = 0 and two
                // ranked SSPs, indexes 0 to 2 are tried, index 2 is skipped, and two requests go
                // out. That matches min(ranked.size, t) = 2, the count loadNativeSsp waits for.
                for (index in startIndex until adUnitInfo.adCount + startIndex) {
                    // getOrNull returns null for indexes past the end of the list, so a window
                    // wider than the remaining SSPs launches only the ones that exist.
                    val rankedSsp = ranked.getOrNull(index)
                    if (rankedSsp != null) {
                        CrackleAdLoader.waterfallLoader.loadNativeSsp(
                            rankedSsp.ssp, context, adUnitInfo, adRequestId, listener, minPrice,
                            notifyListener, onAdLoaded, onAdFailedToLoad, index, ranked.size, rankedSsp.floorPrice,
                            crackleInAppBid, bidsCollected, sspNames, retryCount
                        )
                    }
                }
                // The outcome of each launched request is handled by the listener passed to
                // loadNativeAd, not here.
                return
            }
            // Reached only after startIndex has passed every ranked SSP. An active bid is then
            // served by the eligible SSP whose key equals the bid's network, with the bid price as
            // the floor and startIndex as its index.
            if (CachedBidUtils.isActive(crackleInAppBid)) {
                val bidSsp = eligible.firstOrNull { it.key == crackleInAppBid.network }?.value
                if (bidSsp != null) {
                    CrackleAdLoader.waterfallLoader.loadNativeSsp(
                        bidSsp, context, adUnitInfo, adRequestId, listener, minPrice, notifyListener,
                        onAdLoaded, onAdFailedToLoad, startIndex, ranked.size, crackleInAppBid.price, crackleInAppBid,
                        bidsCollected, sspNames, retryCount
                    )
                    return
                }
            }
            // Nothing left to try. The carried adsError is reported, which may be the error
            // returned by bid collection.
            CrackleAdLoader.waterfallLoader.notifyNativeLoadFailed(
                adsError, context, adUnitInfo, adRequestId, listener, minPrice, notifyListener,
                onAdFailedToLoad, retryCount
            )
            return
        }
        // No SSP available yet: poll again shortly
        if (pollAttempt < 20) {
            // pollAttempt 0 to 19 each post one re-check 200 ms later, so the chain waits about 20
            // × 200 ms = 4 s and fails at pollAttempt 20. Every other argument is kept, so a
            // re-check resumes at the same startIndex with the same bid.
            AdCacheManager.handler.postDelayed({
                loadNativeWaterfall(
                    context, adUnitInfo, adRequestId, listener, minPrice, notifyListener, onAdLoaded,
                    onAdFailedToLoad, pollAttempt + 1, startIndex, crackleInAppBid, bidsCollected, adsError,
                    retryCount
                )
            }, 200L)
        } else {
            // Polling ran out. The failure path here starts retries through loadWithRetry, which
            // also goes through the frequency-cap check.
            notifyNativeLoadFailed(
                adsError, context, adUnitInfo, adRequestId, listener, minPrice, notifyListener,
                onAdFailedToLoad, retryCount
            )
        }
    }

    /**
     * Starts the native request for one SSP, or handles an SSP with no unit id configured for this
     * ad unit. index and sspCount place the request in the ranked list, and price is the floor the
     * adapter gets.
     */
    fun loadNativeSsp(
        ssp: SSP,
        context: Context,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        minPrice: Double,
        notifyListener: Boolean,
        onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit,
        index: Int,
        sspCount: Int,
        price: Double,
        crackleInAppBid: Bid,
        bidsCollected: Boolean,
        sspNames: String,
        retryCount: Int,
    ) {
        val sspUnitId = getSspValue(ssp.name, adUnitInfo)
        // An empty unit id means this SSP cannot serve this ad unit; the two branches below decide
        // what happens next.
        if (sspUnitId.length > 0) {
            val sspName = ssp.name
            val sspBid = CachedBidUtils.resetBidForSsp(crackleInAppBid, ssp.name)
            val requestTime = System.currentTimeMillis()
            // AdLoadRetryListener gets the whole chain state (index, sspCount, retryCount,
            // sspNames, per-SSP bid, callbacks and flags). The two lambdas track an impression and
            // a revenue value for this SSP.
            ssp.loadNativeAd(
                context,
                sspUnitId,
                AdLoadRetryListener(
                    minPrice, index, sspCount, retryCount, requestTime, context, adRequestId, sspName,
                    sspNames, onAdLoaded, onAdFailedToLoad, adUnitInfo, sspBid, listener, notifyListener,
                    bidsCollected
                ),
                { ValdeRiaTracker.trackImpression(adUnitInfo.placementId, null, ssp.name) },
                { bidPrice: Double -> ValdeRiaTracker.trackRevenue(adUnitInfo.placementId, bidPrice, ssp.name) },
                price,
                crackleInAppBid.data,
                AdCacheManager.resolveAdUnitId(),
                getSspMultiplier(ssp.name, adUnitInfo),
                AdCacheManager.buildRequestExtras(context, ssp.name, sspUnitId, minPrice, sspNames),
                adUnitInfo.count,
                adUnitInfo.placementId
            )
            // The frequency cap counts loads of non-bidding SSPs only. Bidding SSPs are never
            // recorded here.
            if (!ssp.isBidSupported) {
                SspFreqCap.recordLoad(ssp.name, adUnitInfo)
            }
            ValdeRiaTracker.trackSspRequest(adUnitInfo.placementId, ssp.name, notifyListener)
        } else if (adUnitInfo.adCount == 1) {
            // Sequential mode moves to the next index: the stage re-runs at index + 1 with
            // pollAttempt reset to 0 and internalError replacing the carried error. Eligibility is
            // filtered again, so the list may have changed.
            loadNativeWaterfall(
                context, adUnitInfo, adRequestId, listener, minPrice, notifyListener, onAdLoaded,
                onAdFailedToLoad, 0, index + 1, crackleInAppBid, bidsCollected, AdErrorFactory.internalError, retryCount
            )
        } else {
            // In parallel mode each miss adds to the shared counter for adRequestId. With 5 ranked
            // SSPs and adCount 3, three requests were launched, so failure is reported when the
            // count reaches min(5, 3) = 3.
            val internalError = AdErrorFactory.internalError
            ParallelRequestCounter.incrementCounter(adRequestId)
            if (ParallelRequestCounter.getCounter(adRequestId) == min(sspCount, adUnitInfo.adCount)) {
                // The counter is removed before reporting. The retry reuses adRequestId, so
                // without this step it would start from the old count.
                ParallelRequestCounter.removeCounter(adRequestId)
                notifyNativeLoadFailed(
                    internalError, context, adUnitInfo, adRequestId, listener, minPrice, notifyListener,
                    onAdFailedToLoad, retryCount
                )
            }
        }
    }

    /**
     * Ends a native chain that produced no ad. Retries are posted for retryCount 0, 1 and 2, so a
     * chain can get up to three retries, numbered 1 to 3. For example, retryCount 2 schedules
     * retry 3 after backoffDelay(3), and at retryCount 3 nothing is scheduled. No retry is posted
     * when hasCapacityFor returns false.
     */
    fun notifyNativeLoadFailed(
        adsError: AdsError,
        context: Context,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        minPrice: Double,
        notifyListener: Boolean,
        onAdFailedToLoad: () -> Unit,
        retryCount: Int,
    ) {
        // Only the first attempt calls the caller's onAdFailedToLoad. Retries are started without
        // the callbacks, with default no-op lambdas and notifyListener false.
        if (retryCount == 0) {
            onAdFailedToLoad()
        }
        if (AdCacheManager.hasCapacityFor(adUnitInfo) && retryCount <= 2) {
            AdCacheManager.handler.postDelayed({
                // The retry keeps adRequestId, listener and minPrice. notifyListener defaults to
                // false, so the listener is not told about failures of the retries themselves.
                CrackleAdLoader.waterfallLoader.loadWithRetry(
                    context, adUnitInfo, adRequestId, listener, minPrice, retryCount = retryCount + 1
                )
            }, AdCacheManager.backoffDelay(retryCount + 1))
        }
        // The listener only hears of the failure when notifyListener is set. The retry
        // scheduled above does not depend on this.
        if (notifyListener && listener != null) {
            listener.onAdFailedToLoad(adsError)
        }
    }

    /**
     * Entry point for unified ads. isFirstAdRequest is only handed on by the second lambda. It
     * decides in loadUnifiedSsp whether the caller's format objects are reused.
     */
    fun loadWithRetryForFormats(
        context: Context,
        adFormat: List<AdType>,
        adUnitInfo: AdConfig2,
        adRequestId: String = System.currentTimeMillis().toString(),
        listener: CrackleAdViewAdListener? = null,
        minPrice: Double = 0.0,
        notifyListener: Boolean = false,
        isFirstAdRequest: AtomicBoolean = AtomicBoolean(false),
        onAdLoaded: () -> Unit = {},
        onAdFailedToLoad: () -> Unit = {},
        retryCount: Int = 0,
    ) {
        // As in loadWithRetry, the first lambda forces notifyListener to false. It also
        // replaces the caller's isFirstAdRequest with a new false flag.
        FrequencyCapper.checkFrequencyCap(adUnitInfo, listener, null, notifyListener, CrackleAdLoader.unifiedCapRetryPending, {
            CrackleAdLoader.waterfallLoader.loadUnifiedWaterfall(
                context, adFormat, adUnitInfo, adRequestId, listener,
                minPrice, false,
                AtomicBoolean(false),
                onAdLoaded, onAdFailedToLoad, 0, 0,
                Bid(),
                false, AdErrorFactory.internalError, retryCount
            )
        }) {
            CrackleAdLoader.waterfallLoader.loadUnifiedWaterfall(
                context, adFormat, adUnitInfo, adRequestId, listener, minPrice,
                notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, 0, 0,
                Bid(),
                false, AdErrorFactory.internalError, retryCount
            )
        }
        // Tracked after checkFrequencyCap returns, as in loadWithRetry.
        ValdeRiaTracker.trackAdUnitRequest(adUnitInfo.placementId)
    }

    /**
     * Unified counterpart of loadNativeWaterfall, with the same stages and arguments plus the
     * format list and the first-request flag. adFormat must not be empty, because element 0 alone
     * decides banner support. Each failure exit passes sspCount 0, price 0.0, empty names and a
     * null cachedAdConfig, which leaves the in-house fallback open.
     */
    fun loadUnifiedWaterfall(
        context: Context,
        adFormat: List<AdType>,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        minPrice: Double,
        notifyListener: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit,
        pollAttempt: Int,
        startIndex: Int,
        crackleInAppBid: Bid,
        bidsCollected: Boolean,
        adsError: AdsError,
        retryCount: Int,
    ) {
        val sspMap = AdCacheManager.sspMap
        // Same filters as the native path, except that support is tested with isBannerAdSupported
        // for the first format; the || and && grouping is the same.
        val eligible = synchronized(sspMap) {
            sspMap.entries
                // SSP "13" only serves cached fallback ads
                .filter { adUnitInfo.sspIds.contains(it.key) && it.key != "13" }
                .filter { it.value.isBannerAdSupported(adFormat[0]) || bidsCollected && it.value.isBidSupported }
                .filter { isSspAllowed(adUnitInfo, it.key, max(minPrice, crackleInAppBid.price)) }
                .filter { !SspFreqCap.isFreqCapped(it.key, adUnitInfo) }
                .takeIf { it.isNotEmpty() }
        }
        if (eligible != null) {
            // Collect bids first when running one SSP at a time without a known bid
            if (adUnitInfo.adCount == 1 && crackleInAppBid.network.isEmpty() && !bidsCollected) {
                val bidders = eligible.filter { it.value.isBidSupported }.map { it.value }.toMutableList()
                if (bidders.isNotEmpty()) {
                    // Bidders are ranked with an empty request id, as in the native path.
                    val rankedBidders = AuctionUtils.sortSspSelection(bidders, adUnitInfo, "", crackleInAppBid, minPrice)
                    // As in the native path, both callbacks re-enter with bidsCollected = true.
                    BidManager2.requestBids(context, rankedBidders.toMutableList(), adUnitInfo, notifyListener,
                        { error: AdsError ->
                            CrackleAdLoader.waterfallLoader.loadUnifiedWaterfall(
                                context, adFormat, adUnitInfo, adRequestId, listener, minPrice,
                                notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, pollAttempt,
                                startIndex, crackleInAppBid, true, error, retryCount
                            )
                        },
                        { bid: Bid ->
                            CrackleAdLoader.waterfallLoader.loadUnifiedWaterfall(
                                context, adFormat, adUnitInfo, adRequestId, listener, minPrice,
                                notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, pollAttempt,
                                startIndex, bid, true, adsError, retryCount
                            )
                        })
                    // Loading resumes only when BidManager2.requestBids calls one of the two
                    // callbacks.
                    return
                }
            }
            // As in the native path, bidding SSPs reach a load only through the active-bid branch.
            val ranked = AuctionUtils.sortSspSelection(
                eligible.filter { !it.value.isBidSupported }.map { it.value }.toMutableList(),
                adUnitInfo, adRequestId, crackleInAppBid, minPrice
            )
            val sspNames = ranked.joinToString("") { it.ssp.name }
            if (startIndex < ranked.size) {
                // Launches up to adUnitInfo.adCount SSPs. ranked.size is passed on as sspCount,
                // which bounds the failure count in loadUnifiedSsp.
                for (index in startIndex until adUnitInfo.adCount + startIndex) {
                    // Indexes past the end of the ranked list are skipped.
                    val rankedSsp = ranked.getOrNull(index)
                    if (rankedSsp != null) {
                        CrackleAdLoader.waterfallLoader.loadUnifiedSsp(
                            rankedSsp.ssp, context, adFormat, adUnitInfo, adRequestId, listener, minPrice,
                            notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, index, ranked.size,
                            rankedSsp.floorPrice, crackleInAppBid, bidsCollected, sspNames, retryCount, null
                        )
                    }
                }
                return
            }
            // Reached once startIndex has passed every ranked SSP. An active bid is loaded on its
            // matching eligible SSP at the bid price.
            if (CachedBidUtils.isActive(crackleInAppBid)) {
                val bidSsp = eligible.firstOrNull { it.key == crackleInAppBid.network }?.value
                if (bidSsp != null) {
                    CrackleAdLoader.waterfallLoader.loadUnifiedSsp(
                        bidSsp, context, adFormat, adUnitInfo, adRequestId, listener, minPrice,
                        notifyListener, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, startIndex, ranked.size,
                        crackleInAppBid.price, crackleInAppBid, bidsCollected, sspNames, retryCount, null
                    )
                    return
                }
            }
            // Before reporting failure, notifyUnifiedLoadFailed may first launch an in-house ad
            // through SSP "13".
            CrackleAdLoader.waterfallLoader.notifyUnifiedLoadFailed(
                adsError, context, adFormat, adUnitInfo, adRequestId, listener, minPrice, notifyListener,
                isFirstAdRequest, onAdLoaded, onAdFailedToLoad, startIndex, 0, 0.0, crackleInAppBid, bidsCollected,
                "", retryCount, null
            )
            return
        }
        // No SSP available yet: poll again shortly
        if (pollAttempt < 20) {
            // Same 20 × 200 ms polling limit as the native path.
            AdCacheManager.handler.postDelayed({
                loadUnifiedWaterfall(
                    context, adFormat, adUnitInfo, adRequestId, listener, minPrice, notifyListener,
                    isFirstAdRequest, onAdLoaded, onAdFailedToLoad, pollAttempt + 1, startIndex, crackleInAppBid,
                    bidsCollected, adsError, retryCount
                )
            }, 200L)
        } else {
            notifyUnifiedLoadFailed(
                adsError, context, adFormat, adUnitInfo, adRequestId, listener, minPrice, notifyListener,
                isFirstAdRequest, onAdLoaded, onAdFailedToLoad, startIndex, 0, 0.0, crackleInAppBid, bidsCollected,
                "", retryCount, null
            )
        }
    }

    /**
     * Starts a unified request on one adapter. cachedAdConfig is non-null only for the in-house
     * fallback started by notifyUnifiedLoadFailed; with it, the request goes ahead even when the
     * SSP has no unit id of its own.
     */
    fun loadUnifiedSsp(
        adapter: SSP,
        context: Context,
        adFormats: List<AdType>,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        minPrice: Double,
        notifyListener: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit,
        startIndex: Int,
        sspCount: Int,
        price: Double,
        crackleInAppBid: Bid,
        bidsCollected: Boolean,
        sspNames: String,
        retryCount: Int,
        cachedAdConfig: AdLoadConfig?,
    ) {
        val sspUnitId = getSspValue(adapter.name, adUnitInfo)
        if (sspUnitId.length > 0 || cachedAdConfig != null) {
            // The cached config's unit id takes precedence over the SSP's configured one.
            val requestUnitId = cachedAdConfig?.adUnitId ?: sspUnitId
            // The caller's format objects are passed through unchanged only while isFirstAdRequest
            // is true and adUnitInfo.reuseAds is set. AU keeps its w value when rebuilt. Unrecognised
            // formats are reused as they are.
            val adFormatsThisRequest: List<AdType> =
                if (isFirstAdRequest.get() && adUnitInfo.reuseAds) {
                    // These are the caller's own instances. When the branch below runs, every
                    // Unified and LU entry is created again and every AU entry is rebuilt with the
                    // same w.
                    adFormats
                } else {
                    // Later requests use fresh format instances
                    adFormats.map { format ->
                        when (format) {
                            is AdType.Unified -> AdType.Unified()
                            is AdType.LU -> AdType.LU()
                            is AdType.AU -> AdType.AU(format.w)
                            else -> format
                        }
                    }
                }
            val sspName = adapter.name
            val sspBid = CachedBidUtils.resetBidForSsp(crackleInAppBid, adapter.name)
            val requestTime = System.currentTimeMillis()
            // The callback gets the caller's adFormats, not adFormatsThisRequest, so later stages
            // start from the original list.
            val loadCallback = AdLoadFallbackListener(
                minPrice, startIndex, sspCount, retryCount, requestTime, context, adRequestId,
                sspName, sspNames, adFormats, isFirstAdRequest, onAdLoaded, onAdFailedToLoad, adUnitInfo,
                cachedAdConfig, sspBid, listener, notifyListener, bidsCollected
            )
            val onNoPrice: () -> Unit = {
                ValdeRiaTracker.trackImpression(adUnitInfo.placementId, cachedAdConfig, adapter.name)
            }
            // Inside this lambda, price is the value reported by the adapter, which shadows the
            // floor parameter of the same name.
            val onPrice: (Double) -> Unit = { price ->
                ValdeRiaTracker.trackRevenue(adUnitInfo.placementId, price, adapter.name)
            }
            // Bid details come from the cached config when there is one, otherwise from
            // crackleInAppBid.data.
            val bidInfo = cachedAdConfig?.let { listOf(it.firstId, it.secondId, it.thirdId, it.fourthId, it.fifthId, it.sixthId) } ?: crackleInAppBid.data
            val sdkIdentifier = AdCacheManager.resolveAdUnitId()
            val sspRank = getSspMultiplier(adapter.name, adUnitInfo)
            // Passed to the adapter as a callback that records a click for this adapter with the
            // cached config.
            val onCachedAdUsed: () -> Unit = {
                ValdeRiaTracker.trackClick(adapter.name, cachedAdConfig)
            }
            // Extras are built from the SSP's own unit id even when the request uses the cached
            // config's id.
            val adExtras = AdCacheManager.buildRequestExtras(
                context, adapter.name, sspUnitId, minPrice, sspNames
            )
            val adUnitV = adUnitInfo.count
            val bannerCacheEnabled = BannerCacheLookup.isNormalBannerAdCallForBanner(adapter.name, adUnitInfo)
            val adUnitId = adUnitInfo.placementId
            // Only the first settings entry whose label equals the adapter name is used; later
            // entries with the same label are ignored.
            val sspSettings = adUnitInfo.settings.firstOrNull { it.label == adapter.name }
            // An empty string is passed when adUnitInfo.settings has no entry for this SSP.
            val sspSetting = sspSettings?.prefix ?: ""
            adapter.loadUnifiedAd(
                context,
                requestUnitId,
                adFormatsThisRequest,
                loadCallback,
                onNoPrice,
                onPrice,
                price,
                bidInfo,
                sdkIdentifier,
                sspRank,
                onCachedAdUsed,
                adExtras,
                adUnitV,
                bannerCacheEnabled,
                adUnitId,
                sspSetting
            )
            // As in the native path, only non-bidding adapters count toward the frequency cap.
            if (!adapter.isBidSupported) {
                SspFreqCap.recordLoad(adapter.name, adUnitInfo)
            }
            ValdeRiaTracker.trackSspRequest(adUnitInfo.placementId, adapter.name, notifyListener)
            // Returning here keeps a launched request out of the miss handling below. A call with
            // a cachedAdConfig always returns here.
            return
        }
        // Sequential advance: the stage re-runs at startIndex + 1 with pollAttempt 0 and
        // internalError as the carried error.
        if (adUnitInfo.adCount == 1) {
            // The retry count is passed as the last argument, so a sequential
            // advance keeps the chain's retry number.
            loadUnifiedWaterfall(
                context,
                adFormats,
                adUnitInfo,
                adRequestId,
                listener,
                minPrice,
                notifyListener,
                isFirstAdRequest,
                onAdLoaded,
                onAdFailedToLoad,
                0,
                startIndex + 1,
                crackleInAppBid,
                bidsCollected,
                AdErrorFactory.internalError,
                retryCount
            )
        } else {
            val internalError = AdErrorFactory.internalError
            ParallelRequestCounter.incrementCounter(adRequestId)
            // Same once-only rule as the native path. The counter is compared with
            // min(sspCount, t), the number of requests that were launched.
            if (ParallelRequestCounter.getCounter(adRequestId) == min(sspCount, adUnitInfo.adCount)) {
                // Removed before reporting so that a retry under the same adRequestId counts from
                // zero.
                ParallelRequestCounter.removeCounter(adRequestId)
                // sspCount, price and sspNames are passed through, and a null cachedAdConfig lets
                // the in-house fallback be tried.
                notifyUnifiedLoadFailed(
                    internalError,
                    context,
                    adFormats,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    minPrice,
                    notifyListener,
                    isFirstAdRequest,
                    onAdLoaded,
                    onAdFailedToLoad,
                    startIndex,
                    sspCount,
                    price,
                    crackleInAppBid,
                    bidsCollected,
                    sspNames,
                    retryCount,
                    null
                )
            }
        }
    }

    /**
     * Ends a unified chain without an ad. First it tries one in-house ad through SSP "13"; if that
     * is launched, the method returns before any callback, retry, listener call or flag reset.
     * Otherwise it calls back on the first attempt, schedules a retry, tells the listener and
     * clears isFirstAdRequest.
     */
    fun notifyUnifiedLoadFailed(
        adsError: AdsError,
        context: Context,
        adFormats: List<AdType>,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        minPrice: Double,
        notifyListener: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoaded: () -> Unit,
        onAdFailedToLoad: () -> Unit,
        startIndex: Int,
        sspCount: Int,
        price: Double,
        crackleInAppBid: Bid,
        bidsCollected: Boolean,
        sspNames: String,
        retryCount: Int,
        cachedAdConfig: AdLoadConfig?,
    ) {
        // Fall back to a cached ad served through SSP "13"
        if (cachedAdConfig == null) {
            // The floor is the higher of the request and ad-unit minimums: minPrice 0.5 with an
            // ad-unit minimum of 1.2 asks for an ad at 1.2 or more.
            val fallbackConfig = pickInHouseAd(adUnitInfo, max(minPrice, adUnitInfo.minPrice))
            if (fallbackConfig != null) {
                val sspMap = AdCacheManager.sspMap
                // Read under the same monitor that the waterfall filters use.
                val dfpSsp = synchronized(sspMap) { sspMap["13"] }
                if (dfpSsp != null) {
                    // Because cachedAdConfig is non-null, loadUnifiedSsp always takes its launch
                    // branch here, so a missing unit id cannot send this back into the miss
                    // counter.
                    CrackleAdLoader.waterfallLoader.loadUnifiedSsp(
                        dfpSsp, context, adFormats,
                        adUnitInfo, adRequestId, listener,
                        minPrice, notifyListener, isFirstAdRequest,
                        onAdLoaded, onAdFailedToLoad, startIndex, sspCount,
                        price, crackleInAppBid, bidsCollected,
                        sspNames, retryCount,
                        fallbackConfig
                    )
                    // Whether the fallback succeeds is decided by the load callback; the failure
                    // handling below does not run for this call.
                    return
                }
            }
        }
        if (retryCount == 0) {
            // Only a chain's first attempt reaches the caller's callback. Retries run with the
            // default no-op lambdas.
            onAdFailedToLoad()
        }
        // Retries are posted for retryCount 0 and 1 only, giving at most two retries, numbered
        // 1 and 2.
        if (AdCacheManager.hasCapacityFor(adUnitInfo) && retryCount < 2) {
            // The retry passes no flag, so loadWithRetryForFormats creates a new false one and the
            // retry never reuses the caller's format objects.
            AdCacheManager.handler.postDelayed({
                CrackleAdLoader.waterfallLoader.loadWithRetryForFormats(
                    context, adFormats, adUnitInfo, adRequestId, listener,
                    minPrice, retryCount = retryCount + 1
                )
            }, AdCacheManager.backoffDelay(retryCount + 1))
        }
        if (notifyListener && listener != null) {
            // Only the initial request can have notifyListener set, because retries run with the
            // default false.
            listener.onAdFailedToLoad(adsError)
        }
        // Clearing the caller's flag means any later use of the same AtomicBoolean builds fresh
        // format instances. A call that launches the fallback returns before this line.
        isFirstAdRequest.set(false)
    }
}

/*
 * Loads an app-open ad across several SSPs, moving from a frequency-capped entry point through
 * bidding, ordered waterfall requests and retries. loadAppOpenAd passes the cap check and starts
 * tryLoadSsps. tryLoadSsps filters the shared SSP map, runs one bid round when a single ad is
 * wanted, then hands each chosen SSP to loadSingleSsp. Each step forwards the same parameter set
 * and re-enters tryLoadSsps through a bid callback, a posted poll, or the next index when an SSP
 * has no unit id. Failures end in notifyLoadFailure, which may post a delayed retryLoad that
 * restarts the whole chain under the same request id.
 */
package app.ads

import app.ads2.AdCacheManager
import app.ads2.FrequencyCapper
import app.ads2.ValdeRiaTracker
import app.ads2.AuctionUtils
import app.ads2.CachedBidUtils
import app.ads2.ParallelRequestCounter
import app.ads2.SspFreqCap
import app.ads2.getSspMultiplier
import app.ads2.getSspValue
import app.ads2.isSspAllowed
import android.content.Context
import kotlin.math.max
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.BidManager2
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class AppOpenAdLoader {

    fun loadAppOpenAd(
        context: Context,
        adUnitInfo: AdConfig2,
        adRequestId: String = System.currentTimeMillis().toString(),
        listener: CrackleAdListener? = null,
        minPrice: Double = 0.0,
        notifyListener: Boolean = false,
        onAdLoaded: () -> Unit = {},
        retryCount: Int = 0
    ) {
        // The first callback always passes notifyListener as false and the second forwards the caller's
        // value. Both start a fresh chain: poll count 0, start index 0, an empty bid, bidsCollected off.
        FrequencyCapper.checkFrequencyCap(
            adUnitInfo,
            null,
            listener,
            notifyListener,
            CrackleAppOpenAd.capRetryPending,
            {
                CrackleAppOpenAd.loader.tryLoadSsps(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    minPrice,
                    false,
                    onAdLoaded,
                    0,
                    0,
                    AdCandidate(),
                    false,
                    AdErrorFactory.internalError,
                    retryCount
                )
            },
            {
                CrackleAppOpenAd.loader.tryLoadSsps(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    minPrice,
                    notifyListener,
                    onAdLoaded,
                    0,
                    0,
                    AdCandidate(),
                    false,
                    AdErrorFactory.internalError,
                    retryCount
                )
            }
        )
        // Counts the ad unit request on every call, once the cap check has been given both
        // continuations.
        ValdeRiaTracker.trackAdUnitRequest(adUnitInfo.placementId)
    }

    fun tryLoadSsps(
        context: Context,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdListener?,
        minPrice: Double,
        notifyListener: Boolean,
        onAdLoaded: () -> Unit,
        pollAttempt: Int,
        startIndex: Int,
        crackleInAppBid: AdCandidate,
        bidsCollected: Boolean,
        adsError: AdsError,
        retryCount: Int
    ) {
        val sspMap = AdCacheManager.sspMap
        // The filter runs while holding the shared map's monitor, so code that locks the same map
        // cannot change it mid-iteration. The price gate uses the higher of minPrice and the
        // carried bid: with minPrice 0.5 and a bid priced 1.2, each SSP is checked against 1.2.
        val sspList = synchronized(sspMap) {
            // Key "13" is always excluded. With bidsCollected on, an SSP that supports bidding passes
            // even without app-open support.
            val filteredEntries = sspMap.entries
                .filter { it.key in adUnitInfo.sspIds && it.key != "13" }
                .filter { (_, ssp) ->
                    ssp.isAppOpenSupported() || (bidsCollected && ssp.isBidSupported())
                }
                .filter { (ssp, _) ->
                    isSspAllowed(
                        adUnitInfo,
                        ssp,
                        max(minPrice, crackleInAppBid.price)
                    )
                }
                .filter { (ssp, _) -> !SspFreqCap.isFreqCapped(ssp, adUnitInfo) }

            // An empty result becomes null, which sends this call to the polling branch below
            // rather than straight to failure.
            if (filteredEntries.isNotEmpty()) filteredEntries else null
        }
        if (sspList != null) {
            // Bidding runs once per chain. Both bid callbacks re-enter with bidsCollected true, which
            // closes this branch for later calls.
            if (adUnitInfo.adCount == 1 && crackleInAppBid.network.isEmpty() && !bidsCollected) {
                // Bid-based requests
                val biddingSsps = sspList.filter { it.value.isBidSupported() }.map { it.value }.toMutableList()
                // If no SSP that supports bidding survives the filters, the chain falls through to
                // the waterfall in this same call.
                if (biddingSsps.isNotEmpty()) {
                    // Bidding SSPs are sorted with an empty request id, unlike the waterfall sort
                    // below, which passes adRequestId.
                    val sortedBiddingSsps = AuctionUtils.sortSspSelection(
                        biddingSsps,
                        adUnitInfo,
                        "",
                        crackleInAppBid,
                        minPrice
                    )

                    // The failure callback keeps the current candidate and carries the bid error
                    // forward as adsError. The success callback replaces the candidate with
                    // bestBid, which raises the price gate on re-entry and can feed the cached-bid
                    // step.
                    BidManager2.requestBids(
                        context,
                        sortedBiddingSsps.toMutableList(),
                        adUnitInfo,
                        notifyListener,
                        { error ->
                            CrackleAppOpenAd.loader.tryLoadSsps(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                minPrice,
                                notifyListener,
                                onAdLoaded,
                                pollAttempt,
                                startIndex,
                                crackleInAppBid,
                                true,
                                error,
                                retryCount
                            )
                        },
                        { bestBid ->
                            CrackleAppOpenAd.loader.tryLoadSsps(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                minPrice,
                                notifyListener,
                                onAdLoaded,
                                pollAttempt,
                                startIndex,
                                bestBid,
                                true,
                                adsError,
                                retryCount
                            )
                        }
                    )
                    // From here the chain continues only through one of the two bid callbacks.
                    return
                }
            }

            // Request the non-bidding SSPs in their sorted order
            val nonBiddingSsps = sspList.filter { !it.value.isBidSupported() }.map { it.value }
            // The sort gets the current candidate and minPrice and returns entries that carry both
            // the SSP and its floorPrice.
            val sortedNonBiddingSsps = AuctionUtils.sortSspSelection(
                nonBiddingSsps.toMutableList(),
                adUnitInfo,
                adRequestId,
                crackleInAppBid,
                minPrice
            )

            // The names are joined with no separator, and the same string goes to every SSP load
            // in this pass.
            val sspNames = sortedNonBiddingSsps.joinToString("") { it.ssp.getName() }

            // A batch covers adCount slots from startIndex, and getOrNull skips slots past the
            // end. With size 3, startIndex 2 and adCount 2, only index 2 loads. Each load gets its
            // index, so a sequential skip resumes at index plus one.
            if (startIndex < sortedNonBiddingSsps.size) {
                // Load SSPs based on their order
                for (i in startIndex until startIndex + adUnitInfo.adCount) {
                    sortedNonBiddingSsps.getOrNull(i)?.let { sspEntry ->
                        CrackleAppOpenAd.loader.loadSingleSsp(
                            sspEntry.ssp,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            minPrice,
                            notifyListener,
                            onAdLoaded,
                            i,
                            sortedNonBiddingSsps.size,
                            sspEntry.floorPrice,
                            crackleInAppBid,
                            bidsCollected,
                            sspNames,
                            retryCount
                        )
                    }
                }
                // No failure is reported here; outcomes arrive through each SSP's
                // AppOpenAdListener.
                return
            }

            // Try to use the cached bid if available
            if (CachedBidUtils.isActive(crackleInAppBid)) {
                // Map keys are matched against the bid's network, so the winning SSP must also
                // have passed the filters above.
                val cachedSspEntry = sspList.find { it.key == crackleInAppBid.network }
                cachedSspEntry?.value?.let {
                    // The bid's own price takes the place of a floor here, and the index stays at
                    // startIndex.
                    CrackleAppOpenAd.loader.loadSingleSsp(
                        it,
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        minPrice,
                        notifyListener,
                        onAdLoaded,
                        startIndex,
                        sortedNonBiddingSsps.size,
                        crackleInAppBid.price,
                        crackleInAppBid,
                        bidsCollected,
                        sspNames,
                        retryCount
                    )
                    return
                }
            }

            // adsError is whatever the chain carried, such as the error from a failed bid round or
            // the initial internal error.
            CrackleAppOpenAd.loader.notifyLoadFailure(
                adsError,
                context,
                adUnitInfo,
                adRequestId,
                listener,
                minPrice,
                notifyListener,
                retryCount
            )
            return
        }

        // Polls keep startIndex, the candidate and the bid state. There are 20 re-checks 200 ms
        // apart, so an empty list fails after about 4 seconds, when the call with pollAttempt 20
        // goes to failure.
        if (pollAttempt < 20) {
            // No suitable SSP yet, check again shortly
            AdCacheManager.handler.postDelayed(
                {
                    // This re-entry runs on the current instance, while the other re-entries go
                    // through CrackleAppOpenAd.loader.
                    tryLoadSsps(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        minPrice,
                        notifyListener,
                        onAdLoaded,
                        pollAttempt + 1,
                        startIndex,
                        crackleInAppBid,
                        bidsCollected,
                        adsError,
                        retryCount
                    )
                },
                200L
            )
        } else {
            // If we've reached this point, there are no suitable SSPs
            notifyLoadFailure(
                adsError,
                context,
                adUnitInfo,
                adRequestId,
                listener,
                minPrice,
                notifyListener,
                retryCount
            )
        }
    }

    // Loads an app open ad from a single SSP
    fun loadSingleSsp(
        ssp: SSP,
        context: Context,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdListener?,
        minPrice: Double,
        notifyListener: Boolean,
        onAdLoaded: () -> Unit,
        index: Int,
        sspCount: Int,
        price: Double,
        crackleInAppBid: AdCandidate,
        bidsCollected: Boolean,
        sspNames: String,
        retryCount: Int
    ) {
        // An empty value means this SSP has no unit id in the config, which leads to the skip or
        // count branches below.
        val adUnitId = getSspValue(ssp.getName(), adUnitInfo)

        if (adUnitId.isNotEmpty()) {
            val sspName = ssp.getName()
            // The reset is keyed by this SSP's name, and the key it returns is handed to the
            // listener.
            val cacheKey = CachedBidUtils.resetBidForSsp(crackleInAppBid, ssp.getName())

            // Taken just before the request and passed to the listener along with the rest of the
            // request context.
            val startTime = System.currentTimeMillis()

            // Load the ad for this SSP
            ssp.loadAppOpenAd(
                context,
                adUnitId,
                AppOpenAdListener(
                    minPrice,
                    index,
                    sspCount,
                    retryCount,
                    startTime,
                    context,
                    adRequestId,
                    sspName,
                    sspNames,
                    onAdLoaded,
                    adUnitInfo,
                    cacheKey,
                    listener,
                    notifyListener,
                    bidsCollected
                ),
                {
                    // The request callback records through trackImpression with no value; the
                    // revenue callback records the amount it receives.
                    reportSspRequest(adUnitInfo, ssp)
                },
                { revenue ->
                    reportSspBid(adUnitInfo, ssp, revenue)
                },
                price,
                crackleInAppBid.data,
                AdCacheManager.resolveAdUnitId(),
                getSspMultiplier(ssp.getName(), adUnitInfo),
                AdCacheManager.buildRequestExtras(
                    context,
                    ssp.getName(),
                    adUnitId,
                    minPrice,
                    sspNames
                ),
                adUnitInfo.timeoutMs,
                adUnitInfo.placementId
            )

            // Only non-bidding SSPs add to the per-SSP frequency cap, which the isFreqCapped
            // filter in tryLoadSsps reads.
            if (!ssp.isBidSupported()) {
                SspFreqCap.recordLoad(ssp.getName(), adUnitInfo)
            }
            // Tracked for each SSP that is actually asked, together with the notifyListener flag.
            ValdeRiaTracker.trackSspRequest(adUnitInfo.placementId, ssp.getName(), notifyListener)
        } else if (adUnitInfo.adCount == 1) {
            // Sequential loading: continue with the next SSP
            tryLoadSsps(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                minPrice,
                notifyListener,
                onAdLoaded,
                0,
                index + 1,
                crackleInAppBid,
                bidsCollected,
                AdErrorFactory.internalError,
                retryCount
            )
        } else {
            // With several parallel slots, an SSP without a unit id counts as one failed request
            // under adRequestId.
            val internalError = AdErrorFactory.internalError
            ParallelRequestCounter.incrementCounter(adRequestId)
            val currentParallelCount = ParallelRequestCounter.getCounter(adRequestId)
            // sspCount is the list size, so fewer SSPs than count still end the wait.
            // For example, with count 3 and size 2, the report comes after 2.
            val minSD = minOf(sspCount, adUnitInfo.adCount)
            // Report failure once every parallel request has failed
            if (currentParallelCount == minSD) {
                // The counter is cleared before reporting, so a retry, which reuses adRequestId,
                // counts from zero again.
                ParallelRequestCounter.removeCounter(adRequestId)
                notifyLoadFailure(
                    internalError,
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    minPrice,
                    notifyListener,
                    retryCount
                )
            }
        }
    }

    /**
     * Forwards to trackImpression with a null second argument and the SSP's name.
     */
    private fun reportSspRequest(adUnitInfo: AdConfig2, ssp: SSP) {
        ValdeRiaTracker.trackImpression(adUnitInfo.placementId, null, ssp.getName())
    }

    /**
     * Forwards the reported revenue for this placement and SSP.
     */
    private fun reportSspBid(adUnitInfo: AdConfig2, ssp: SSP, price: Double) {
        ValdeRiaTracker.trackRevenue(adUnitInfo.placementId, price, ssp.getName())
    }

    fun notifyLoadFailure(
        adsError: AdsError,
        context: Context,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdListener?,
        minPrice: Double,
        notifyListener: Boolean,
        retryCount: Int
    ) {
        // retryCount counts retries of the whole load, giving at most two: 0 to 1, then 1 to 2.
        // Each waits the delay set for the next stage.
        if (AdCacheManager.hasCapacityFor(adUnitInfo) && retryCount < 2) {
            // The first retry waits backoffDelay(1) and the second waits backoffDelay(2); no retry
            // is posted when hasCapacityFor returns false.
            AdCacheManager.handler.postDelayed(
                { retryLoad(context, adUnitInfo, adRequestId, listener, minPrice, retryCount) },
                AdCacheManager.backoffDelay(retryCount + 1)
            )
        }
        // The retry is scheduled whether or not the listener is told. The listener hears of a
        // failure only with notifyListener.
        if (notifyListener && listener != null) {
            listener.onAdFailedToLoad(adsError)
        }
    }

    private fun retryLoad(
        context: Context,
        adUnitInfo: AdConfig2,
        adRequestId: String,
        listener: CrackleAdListener?,
        minPrice: Double,
        retryCount: Int
    ) {
        // The retry keeps the same adRequestId and always loads with notifyListener false.
        CrackleAppOpenAd.loader.loadAppOpenAd(
            context,
            adUnitInfo,
            adRequestId,
            listener,
            minPrice,
            false,
            retryCount = retryCount + 1
        )
    }
}

/*
 * Reacts to the outcome of one relative ad view load attempt within a serial or parallel request.
 * A success caches the bid and may fire onLoaded. A failure retries through a cached bid's SSP,
 * moves to the next waterfall index through the shared adLoader, or ends in
 * AdLoader2.handleLoadError. Each of these branches forwards this listener's own constructor
 * values. Parallel requests share a ParallelRequestCounter entry keyed by adRequestId, so a
 * failure is reported once across all the listeners of one request.
 */
package app.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.ValdeRiaTracker
import app.ads2.CachedBidUtils
import app.ads2.ParallelRequestCounter
import kotlin.math.min
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRelativeAdView
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdConfig
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Listener for one relative ad view request. On a load failure it chooses an SSP retry, the next
 * attempt, or handleLoadError. isFirstAdRequest, onFailed and the ad formats are passed along
 * to every follow-up call.
 */
class RelativeAdViewListener(
    private val floorPrice : Double,
    private val attemptIndex : Int,
    private val sspCount : Int,
    private val retryCount : Int,
    private val startTime : Long,
    private val context : Context,
    private val adRequestId: String,
    private val sourceName: String,
    private val sspNames: String,
    private val adFormat: MutableList<AdType>,
    private val isFirstAdRequest: AtomicBoolean,
    private val onLoaded: () -> Unit,
    private val onFailed: () -> Unit,
    private val adUnit: AdConfig,
    private val inhouseAd: AdLoadConfig?,
    private val bid: AdCandidate,
    private val delegate: CrackleAdViewAdListener?,
    private val notifyListener : Boolean,
    private val bidsCollected : Boolean
) : CrackleAdViewAdListener {

    /**
     * In a parallel request the first success drops the shared failure counter, so any later
     * failures for this adRequestId count from zero. Success is tracked whether or not onLoaded
     * fired, and the tracker is told which.
     */
    override fun onAdLoaded(price: Double) {
        // An adCount other than 1 is the parallel mode handled by the else branch of
        // onAdFailedToLoad.
        if (adUnit.adCount != 1) {
            ParallelRequestCounter.removeCounter(adRequestId)
        }
        // The bid is cached whether or not SSP is allowed. Only onLoaded depends on notifyListener.
        CachedBidUtils.cacheBid(bid, sourceName)
        if (notifyListener) {
            onLoaded()
        }
        ValdeRiaTracker.trackLoadSuccess(startTime, adUnit.placementId, notifyListener, sourceName)
    }

    /**
     * One branch handles the failure. After that, every failure is tracked at the end, including
     * parallel failures that do not report anything yet.
     */
    override fun onAdFailedToLoad(adsError: AdsError) {
        // The branches are checked in order, so the source "13" case takes precedence over both
        // the serial and the parallel mode.
        when {
            // A source named "13" skips both the SSP retry and the waterfall advance and goes
            // straight to handleLoadError with a price of 0.0.
            sourceName == "13" -> {
                AdLoader2.handleLoadError(
                    error = adsError,
                    context = context,
                    adFormat = adFormat,
                    adUnitInfo = adUnit,
                    adRequestId = adRequestId,
                    listener = delegate,
                    floorPrice = floorPrice,
                    notifyListener = notifyListener,
                    isFirstAdRequest = isFirstAdRequest,
                    onAdLoaded = onLoaded,
                    onAdFailedToLoad = onFailed,
                    position = attemptIndex,
                    sspCount = sspCount,
                    price = 0.0,
                    crackleInAppBid = bid,
                    bidsCollected = bidsCollected,
                    sspNames = sspNames,
                    retryCount = retryCount,
                    inhouseAd = inhouseAd
                )
            }
            adUnit.adCount == 1 -> { // Serial
                // An SSP retry needs three things: SSP allowed, an active cached bid, and a bid
                // network other than the source that just failed. It keeps the same attempt index
                // and uses the bid's price as newBid.
                // The shared SSP map is read under its own lock. The retry starts only if an
                // SSP is registered for the bid's network.
                val ssp = if (CachedBidUtils.isActive(bid) && bid.network != sourceName) {
                    // Example: source A fails while the active cached bid is from network B, so
                    // sspMap[B] is looked up. If B has no entry, ssp is null and both SSP branches
                    // are skipped.
                    synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[bid.network] }
                } else null
                // This branch is reachable only when notifyListener is true. A listener with it
                // false moves down the waterfall first and reaches the SSP only on its last
                // attempt.
                if (notifyListener && ssp != null) {
                        CrackleRelativeAdView.adLoader.loadSspAd(
                            ssp = ssp,
                            context = context,
                            adFormat = adFormat,
                            adUnitInfo = adUnit,
                            adRequestId = adRequestId,
                            listener = delegate,
                            floorPrice = floorPrice,
                            notifyListener = true,
                            isFirstAdRequest = isFirstAdRequest,
                            onAdLoaded = onLoaded,
                            onAdFailedToLoad = onFailed,
                            position = attemptIndex,
                            sspCount = sspCount,
                            price = bid.price,
                            crackleInAppBid = bid,
                            bidsCollected = bidsCollected,
                            sspNames = sspNames,
                            retryCount = retryCount,
                            inhouseAd = inhouseAd
                        )
                } else if (attemptIndex < sspCount - 1) {
                    // currentAttemptIndex is zero-based. With sspCount 3, attempts 0 and 1
                    // advance, and attempt 2 is the last. The next attempt starts with time 0 and
                    // a fresh internal error.
                    CrackleRelativeAdView.adLoader.loadAdFromSsps(
                        context = context,
                        adFormat = adFormat,
                        adUnitInfo = adUnit,
                        adRequestId = adRequestId,
                        listener = delegate,
                        floorPrice = floorPrice,
                        notifyListener = notifyListener,
                        isFirstAdRequest = isFirstAdRequest,
                        onAdLoaded = onLoaded,
                        onAdFailedToLoad = onFailed,
                        pollAttempt = 0,
                        index = attemptIndex + 1,
                        crackleInAppBid = bid,
                        bidsCollected = bidsCollected,
                        adsError = AdErrorFactory.getInternalError(),
                        retryCount = retryCount
                    )
                } else {
                    // On the last serial attempt, an active bid from another network is still
                    // tried through its SSP even when notifyListener is false.
                    if (ssp != null) {
                            // notifyListener is passed here as received, not set to true as in the
                            // first SSP branch.
                            CrackleRelativeAdView.adLoader.loadSspAd(
                                ssp = ssp,
                                context = context,
                                adFormat = adFormat,
                                adUnitInfo = adUnit,
                                adRequestId = adRequestId,
                                listener = delegate,
                                floorPrice = floorPrice,
                                notifyListener = notifyListener,
                                isFirstAdRequest = isFirstAdRequest,
                                onAdLoaded = onLoaded,
                                onAdFailedToLoad = onFailed,
                                position = attemptIndex,
                                sspCount = sspCount,
                                price = bid.price,
                                crackleInAppBid = bid,
                                bidsCollected = bidsCollected,
                                sspNames = sspNames,
                                retryCount = retryCount,
                                inhouseAd = inhouseAd
                            )
                    } else {
                        // With no attempts and no SSP left, the original adsError reaches
                        // handleLoadError, with this listener's attempt index as the position.
                        AdLoader2.handleLoadError(
                            error = adsError,
                            context = context,
                            adFormat = adFormat,
                            adUnitInfo = adUnit,
                            adRequestId = adRequestId,
                            listener = delegate,
                            floorPrice = floorPrice,
                            notifyListener = notifyListener,
                            isFirstAdRequest = isFirstAdRequest,
                            onAdLoaded = onLoaded,
                            onAdFailedToLoad = onFailed,
                            position = attemptIndex,
                            sspCount = sspCount,
                            price = 0.0,
                            crackleInAppBid = bid,
                            bidsCollected = bidsCollected,
                            sspNames = sspNames,
                            retryCount = retryCount,
                            inhouseAd = inhouseAd
                        )
                    }
                }
            }
            else -> {
                // The failure is reported only once the expected number of requests have failed
                ParallelRequestCounter.incrementCounter(adRequestId)
                // Example: type 3 with sspCount 5 reports after the 3rd failure. Type 4 with
                // sspCount 2 reports after the 2nd.
                if (ParallelRequestCounter.getCounter(adRequestId) == min(sspCount, adUnit.adCount)) {
                    // Removing the entry before the call resets the count for this adRequestId.
                    ParallelRequestCounter.removeCounter(adRequestId)
                    AdLoader2.handleLoadError(
                        error = adsError,
                        context = context,
                        adFormat = adFormat,
                        adUnitInfo = adUnit,
                        adRequestId = adRequestId,
                        listener = delegate,
                        floorPrice = floorPrice,
                        notifyListener = notifyListener,
                        isFirstAdRequest = isFirstAdRequest,
                        onAdLoaded = onLoaded,
                        onAdFailedToLoad = onFailed,
                        position = attemptIndex,
                        sspCount = sspCount,
                        price = 0.0,
                        crackleInAppBid = bid,
                        bidsCollected = bidsCollected,
                        sspNames = sspNames,
                        retryCount = retryCount,
                        inhouseAd = inhouseAd
                    )
                }
            }
        }
        // This runs after every branch, so each failed attempt, retry or parallel request is
        // tracked once under its own source name.
        ValdeRiaTracker.trackFailedToLoad(startTime, adUnit.placementId, sourceName)
    }

    /**
     * A click is tracked with a null second argument, then passed to the delegate if there is one.
     */
    override fun onAdClicked() {
        ValdeRiaTracker.trackClick(sourceName, null)
        delegate?.onAdClicked()
    }
}

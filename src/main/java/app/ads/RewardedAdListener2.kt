/*
 * Reacts to each stage of one rewarded ad load attempt and to the ad's later display. Load
 * outcomes follow the same serial and parallel rules as the relative view listener. Here, though,
 * retries go through CrackleRewardedInterstitialAd.waterfall, and a final failure goes to
 * RewardedAdWaterfall.notifyAdFailed. After the ad is dismissed or fails to show, a new load
 * starts if the cache has room, and only then is the delegate told.
 */
package app.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.ValdeRiaTracker
import app.ads2.CachedBidUtils
import app.ads2.FrequencyCapper
import app.ads2.ParallelRequestCounter
import kotlin.math.min
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdConfig
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * attemptIndex and sourceName identify this attempt. adRequestId, floorPrice, the listeners and
 * the bid are passed on unchanged to every retry, waterfall step and failure report.
 */
class RewardedAdListener2(
    private val floorPrice : Double,
    private val attemptIndex : Int,
    private val sspCount : Int,
    private val retryCount : Int,
    private val startTime : Long,
    private val context : Context,
    private val adRequestId: String,
    private val sourceName: String,
    private val sspNames: String,
    private val onLoaded: () -> Unit,
    private val adUnit: AdConfig,
    private val bid : AdCandidate,
    private val delegate: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val notifyListener : Boolean,
    private val bidsCollected : Boolean
) : CrackleAdListener {

    /**
     * In parallel mode the first success clears the shared failure count for adRequestId, so later
     * failures count from zero.
     */
    override fun onAdLoaded(price: Double) {
        if (adUnit.adCount != 1) {
            ParallelRequestCounter.removeCounter(adRequestId)
        }
        // The bid is cached either way. Only onLoaded depends on notifyListener.
        CachedBidUtils.cacheBid(bid, sourceName)
        if (notifyListener) {
            onLoaded()
        }
        ValdeRiaTracker.trackLoadSuccess(startTime, adUnit.placementId, notifyListener, sourceName)
    }

    /**
     * There is no special source name here; the branch depends only on adCount.
     */
    override fun onAdFailedToLoad(adsError: AdsError) {
        // An adCount of 1 selects serial loading. Any other value is parallel, and adCount caps
        // how many failures end the request.
        when(adUnit.adCount) {
            1 -> { // Serial
                // An SSP retry needs three things: SSP allowed, an active cached bid, and a bid
                // network other than the source that just failed. This keeps a network from being
                // retried against itself. The retry keeps the same attemptIndex.
                // The shared SSP map is read under its own lock. The retry starts only if an
                // SSP is registered for the bid's network.
                val ssp = if (CachedBidUtils.isActive(bid) && bid.network != sourceName) {
                    // Example: source A fails while the active cached bid is from network B. If
                    // sspMap[B] is present, it becomes the SSP to retry, with bid.price as the
                    // bidFloor.
                    synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[bid.network] }
                } else null
                // This branch is reachable only when notifyListener is true. A listener with it
                // false moves down the waterfall and reaches the SSP only on its last attempt.
                if (notifyListener && ssp != null) {
                        CrackleRewardedInterstitialAd.waterfall.loadFromSsp(
                            ssp = ssp,
                            context = context,
                            adUnitInfo = adUnit,
                            adRequestId = adRequestId,
                            listener = delegate,
                            userRewardListener = rewardListener,
                            floorPrice = floorPrice,
                            notifyListener = true,
                            onAdLoaded = onLoaded,
                            index = attemptIndex,
                            sspCount = sspCount,
                            bidFloor = bid.price,
                            cachedBid = bid,
                            bidsCollected = bidsCollected,
                            sspNames = sspNames,
                            retryCount = retryCount
                        )
                } else if (attemptIndex < sspCount - 1) {
                    // attemptIndex is zero-based. With sspCount 3, attempts 0 and 1 advance to
                    // the next one, and attempt 2 is the last.
                    CrackleRewardedInterstitialAd.waterfall.loadWaterfall(
                        context = context,
                        adUnitInfo = adUnit,
                        adRequestId = adRequestId,
                        listener = delegate,
                        userRewardListener = rewardListener,
                        floorPrice = floorPrice,
                        notifyListener = notifyListener,
                        onAdLoaded = onLoaded,
                        pollAttempt = 0,
                        startIndex = attemptIndex + 1,
                        cachedBid = bid,
                        bidsCollected = bidsCollected,
                        error = AdErrorFactory.getInternalError(),
                        retryCount = retryCount
                    )
                } else {
                    // On the last serial attempt, an active bid from another network is still
                    // tried through its SSP even when notifyListener is false. It is passed
                    // through unchanged.
                    if (ssp != null) {
                            CrackleRewardedInterstitialAd.waterfall.loadFromSsp(
                                ssp = ssp,
                                context = context,
                                adUnitInfo = adUnit,
                                adRequestId = adRequestId,
                                listener = delegate,
                                userRewardListener = rewardListener,
                                floorPrice = floorPrice,
                                notifyListener = notifyListener,
                                onAdLoaded = onLoaded,
                                index = attemptIndex,
                                sspCount = sspCount,
                                bidFloor = bid.price,
                                cachedBid = bid,
                                bidsCollected = bidsCollected,
                                sspNames = sspNames,
                                retryCount = retryCount
                            )
                    } else {
                        // With no attempts and no SSP left, the original adsError is reported.
                        // Unlike the view path, no position, price or bid is passed along.
                        RewardedAdWaterfall.notifyAdFailed(
                            error = adsError,
                            context = context,
                            adUnitInfo = adUnit,
                            adRequestId = adRequestId,
                            listener = delegate,
                            userRewardListener = rewardListener,
                            floorPrice = floorPrice,
                            notifyListener = notifyListener,
                            retryCount = retryCount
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
                    // The entry is removed before notifying, which resets the count for this
                    // adRequestId.
                    ParallelRequestCounter.removeCounter(adRequestId)
                    RewardedAdWaterfall.notifyAdFailed(
                        error = adsError,
                        context = context,
                        adUnitInfo = adUnit,
                        adRequestId = adRequestId,
                        listener = delegate,
                        userRewardListener = rewardListener,
                        floorPrice = floorPrice,
                        notifyListener = notifyListener,
                        retryCount = retryCount
                    )
                }
            }
        }
        // This is tracked after every branch, so each failing source is recorded even when its
        // failure is not reported yet.
        ValdeRiaTracker.trackFailedToLoad(startTime, adUnit.placementId, sourceName)
    }

    /**
     * The frequency cap for this ad unit is updated before the delegate is told the ad was shown.
     */
    override fun onAdDisplayed() {
        FrequencyCapper.updateFrequencyCap(adUnit)
        delegate?.onAdDisplayed()
    }

    /**
     * A click is tracked with a null second argument, then forwarded.
     */
    override fun onAdClicked() {
        ValdeRiaTracker.trackClick(sourceName, null)
        delegate?.onAdClicked()
    }

    /**
     * After a dismissal, a replacement load starts with the same adRequestId and floor price if
     * AdCacheManager reports capacity for the unit. The delegate is told afterwards.
     */
    override fun onAdDismissed() {
        if (AdCacheManager.hasCapacityFor(adUnit)) {
            CrackleRewardedInterstitialAd.loadAdUnitDefaults(context, adUnit, adRequestId, delegate, rewardListener, floorPrice)
        }
        delegate?.onAdDismissed()
    }

    /**
     * A show failure triggers the same conditional reload as a dismissal before the error is
     * forwarded.
     */
    override fun onAdFailedToShow(adsError: AdsError) {
        if (AdCacheManager.hasCapacityFor(adUnit)) {
            CrackleRewardedInterstitialAd.loadAdUnitDefaults(context, adUnit, adRequestId, delegate, rewardListener, floorPrice)
        }
        delegate?.onAdFailedToShow(adsError)
    }

}

/*
 * Receives load, click, display, dismiss and show-failure events for one interstitial request made
 * through one SSP, and decides what happens next. A load failure either reports at once, retries
 * with the next index, falls back to the SSP of a cached active bid, or, when several requests run
 * in parallel, waits until enough of them have failed, using a per-request counter shared in
 * ParallelRequestCounter. Dismissal and show failure run and then clear
 * CrackleInterstitialAd.pendingCallback, and may start a new load when the cache has room. Display
 * events update the frequency cap, and events are forwarded to the optional listener.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.ValdeRiaTracker
import app.ads2.CachedBidUtils
import app.ads2.FrequencyCapper
import app.ads2.ParallelRequestCounter
import kotlin.math.min
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Each instance carries the whole state of one load attempt, so retries and fallbacks can pass it
 * on. retryIndex and sspCount bound the retry chain, and config.adCount selects single or parallel
 * handling.
 */
class InterstitialAdCallback(
    val price: Double,
    val retryIndex: Int,
    val sspCount: Int,
    val retryCount: Int,
    val startTime: Long,
    val context: Context,
    val adRequestId: String,
    val sspName: String,
    val sspNames: String,
    val onLoadedCallback: () -> Unit,
    val config: AdConfig2,
    val adLoadConfig: AdLoadConfig?,
    val bid: AdCandidate,
    val listener: CrackleAdListener?,
    val notifyListener: Boolean,
    val bidsCollected: Boolean
) : CrackleAdListener {

    companion object {

        // No-op callbacks that replace the pending callback once it has run
        fun resetPendingCallback() {

        }

        fun resetPendingFailedCallback() {

        }


    }

    /**
     * On success the bid is cached under the SSP that delivered it before the optional callback
     * runs. Load success is tracked whether or not the callback ran.
     */
    override fun onAdLoaded(loadPrice: Double) {
        // In parallel mode (adCount other than 1), a success removes the shared failure counter
        // for this request id.
        if (config.adCount != 1) ParallelRequestCounter.removeCounter(
            adRequestId
        )
        CachedBidUtils.cacheBid(bid, sspName)

        // The loaded callback runs only when notifyListener is set.
        if (notifyListener) {
            onLoadedCallback()
        }
      ValdeRiaTracker.trackLoadSuccess(
          startTime, config.placementId, notifyListener,sspName)
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // Network "13" reports the failure directly, without retries
        if (sspName == "13") {
            CrackleInterstitialAd.onLoadFailed(
                adsError,
                context,
                config,
                adRequestId,
                listener,
                price,
                notifyListener,
                onLoadedCallback,
                retryIndex,
                sspCount,
                0.0,
                bid,
                bidsCollected,
                sspNames,
                retryCount,
                adLoadConfig
            )
        } else {
            when (config.adCount) {
                1 -> {
                    // Single-load fallback: the caller is notified, the cached bid is still active
                    // and it came from a different network than the one that just failed. In that
                    // case the bid's network SSP is loaded next with the bid's price and
                    // notification forced on, and the retry chain is skipped.
                    if (notifyListener && CachedBidUtils.isActive(bid) && bid.network != sspName) {
                        val ssp = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[bid.network] }
                        ssp?.let {
                            CrackleInterstitialAd.loadWithSsp(
                                it, context, config, adRequestId, listener,
                                price, true, onLoadedCallback, retryIndex,
                                sspCount, bid.price, bid, bidsCollected,
                                sspNames, retryCount,adLoadConfig
                            )
                        }
                    } else {
                        // Example: sspCount 3 allows retries with indices 1 and 2. At index 2
                        // the next failure goes to fallback or reports the error.
                        if (retryIndex < sspCount - 1) {
                            // The retry keeps the same request id and bid and advances retryIndex
                            // by one. It passes an internal error rather than adsError.
                            CrackleInterstitialAd.retryLoadAd(
                                context, config, adRequestId, listener,
                                price, notifyListener, onLoadedCallback,
                                0, retryIndex + 1, bid, bidsCollected,
                                AdErrorFactory.getInternalError(), retryCount
                            )
                        } else {
                            // when all primary retries fail, try SSP fallback
                            val ssp = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[bid.network] }
                            // The network check stops a failing SSP from being used as its own
                            // fallback.
                            if (ssp != null && CachedBidUtils.isActive(bid) && bid.network != sspName) {
                                ssp.let {
                                    CrackleInterstitialAd.loadWithSsp(
                                        it, context, config, adRequestId, listener,
                                        price, true, onLoadedCallback, retryIndex,
                                        sspCount, bid.price, bid, bidsCollected,
                                        sspNames, retryCount, adLoadConfig
                                    )
                                }
                            } else {
                                CrackleInterstitialAd.onLoadFailed(
                                    adsError,
                                    context,
                                    config,
                                    adRequestId,
                                    listener,
                                    price,
                                    notifyListener,
                                    onLoadedCallback,
                                    retryIndex,
                                    sspCount,
                                    0.0,
                                    bid,
                                    bidsCollected,
                                    sspNames,
                                    retryCount,
                                    adLoadConfig
                                )
                            }
                        }
                    }
                }
                else -> { // multiple load case
                    // Each failed parallel request adds one. Only the request that brings the
                    // count to min(sspCount, type) reports failure. Example: type 3 with
                    // sspCount 2 reports on the 2nd failure.
                    ParallelRequestCounter.incrementCounter(adRequestId)
                    val currentCounter = ParallelRequestCounter.getCounter(adRequestId)
                    if (currentCounter == min(sspCount, config.adCount)) {
                        // All parallel requests have failed
                        ParallelRequestCounter.removeCounter(adRequestId)
                        CrackleInterstitialAd.onLoadFailed(
                            adsError,
                            context,
                            config,
                            adRequestId,
                            listener,
                            price,
                            notifyListener,
                            onLoadedCallback,
                            retryIndex,
                            sspCount,
                            0.0,
                            bid,
                            bidsCollected,
                            sspNames,
                            retryCount,
                            adLoadConfig
                        )
                    }
                }
            }
        }

        // Failure is tracked on every path, including ones that only retried, fell back or are
        // still waiting on other parallel requests.
        ValdeRiaTracker.trackFailedToLoad(startTime, config.placementId, sspName)
    }


    override fun onAdClicked() {
        ValdeRiaTracker.trackClick(sspName, adLoadConfig)
        listener?.onAdClicked()
    }


    /**
     * Resets pendingIndex, runs the stored callback and swaps in a no-op, so a later dismiss or
     * show failure does not run the same callback again. It then reloads with the same request id
     * and price if the cache has room, and only after that tells the listener.
     */
    override fun onAdDismissed() {
        CrackleInterstitialAd.pendingIndex = 0
        CrackleInterstitialAd.pendingCallback.run()
        CrackleInterstitialAd.pendingCallback = Runnable(::resetPendingCallback)

        if(AdCacheManager.hasCapacityFor(config)) {
            CrackleInterstitialAd.loadAd(context = context, this.config, this.adRequestId, listener = listener, price = price)
        }
        listener?.onAdDismissed()
    }


    override fun onAdDisplayed() {
        // The cap is updated before the listener hears of the display.
        FrequencyCapper.updateFrequencyCap(this.config)
        listener?.onAdDisplayed()

    }

    /**
     * Handled like a dismissal, except that the no-op put in place is resetPendingFailedCallback.
     * The listener receives the show error after any reload has been started.
     */
    override fun onAdFailedToShow(adsError: AdsError) {

        CrackleInterstitialAd.pendingIndex = 0
        CrackleInterstitialAd.pendingCallback.run()
        CrackleInterstitialAd.pendingCallback = Runnable(::resetPendingFailedCallback)

        if(AdCacheManager.hasCapacityFor(config)) {
            CrackleInterstitialAd.loadAd(context = context, this.config, this.adRequestId, listener = listener, price = price)
        }
        listener?.onAdFailedToShow(adsError)

    }

}

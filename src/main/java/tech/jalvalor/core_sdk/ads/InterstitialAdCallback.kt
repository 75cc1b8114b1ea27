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
 * Listener for one interstitial load attempt. On failure it decides whether to retry, switch to
 * the cached SSP bid or report the failure.
 */
class InterstitialAdCallback(
    val price: Double,
    val retryIndex: Int,
    val maxRetries: Int,
    val loadIndex: Int,
    val startTime: Long,
    val context: Context,
    val placementId: String,
    val networkId: String,
    val sspName: String,
    val onLoadedCallback: () -> Unit,
    val config: AdConfig2,
    val adLoadConfig: AdLoadConfig?,
    val adRequest: AdCandidate,
    val listener: CrackleAdListener?,
    val useSspFallback: Boolean,
    val isBidding: Boolean
) : CrackleAdListener {

    companion object {

        // No-op callbacks that replace the pending callback once it has run
        fun resetPendingCallback() {

        }

        fun resetPendingFailedCallback() {

        }


    }

    override fun onAdLoaded(loadPrice: Double) {
        // Only parallel loads (type other than 1) keep a per-placement failure counter. A success
        // clears it so the next batch starts counting from zero.
        if (config.adCount != 1) ParallelRequestCounter.removeCounter(
            placementId
        )
        CachedBidUtils.cacheBid(adRequest, networkId)

        // The loaded callback runs only when this load came through SSP fallback.
        if (useSspFallback) {
            onLoadedCallback()
        }
      ValdeRiaTracker.trackLoadSuccess(
          startTime, config.placementId, useSspFallback,networkId)
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // Network "13" reports the failure directly, without retries
        if (networkId == "13") {
            CrackleInterstitialAd.onLoadFailed(
                adsError,
                context,
                config,
                placementId,
                listener,
                price,
                useSspFallback,
                onLoadedCallback,
                retryIndex,
                maxRetries,
                0.0,
                adRequest,
                isBidding,
                sspName,
                loadIndex,
                adLoadConfig
            )
        } else {
            when (config.adCount) {
                1 -> {
                    // Falls back only when the cached bid belongs to a different network, so the
                    // network that just failed is not asked again. If no SSP is registered for
                    // that network, nothing further happens.
                    if (useSspFallback && CachedBidUtils.isActive(adRequest) && adRequest.network != networkId) {
                        val ssp = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[adRequest.network] }
                        ssp?.let {
                            CrackleInterstitialAd.loadWithSsp(
                                it, context, config, placementId, listener,
                                price, true, onLoadedCallback, retryIndex,
                                maxRetries, adRequest.price, adRequest, isBidding,
                                sspName, loadIndex,adLoadConfig
                            )
                        }
                    } else {
                        // Example: maxRetries 3 allows retries with indices 1 and 2. At index 2
                        // the next failure goes to fallback or reports the error.
                        if (retryIndex < maxRetries - 1) {
                            CrackleInterstitialAd.retryLoadAd(
                                context, config, placementId, listener,
                                price, useSspFallback, onLoadedCallback,
                                0, retryIndex + 1, adRequest, isBidding,
                                AdErrorFactory.getInternalError(), loadIndex
                            )
                        } else {
                            // when all primary retries fail, try SSP fallback
                            val ssp = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[adRequest.network] }
                            if (ssp != null && CachedBidUtils.isActive(adRequest) && adRequest.network != networkId) {
                                ssp.let {
                                    CrackleInterstitialAd.loadWithSsp(
                                        it, context, config, placementId, listener,
                                        price, true, onLoadedCallback, retryIndex,
                                        maxRetries, adRequest.price, adRequest, isBidding,
                                        sspName, loadIndex, adLoadConfig
                                    )
                                }
                            } else {
                                CrackleInterstitialAd.onLoadFailed(
                                    adsError,
                                    context,
                                    config,
                                    placementId,
                                    listener,
                                    price,
                                    useSspFallback,
                                    onLoadedCallback,
                                    retryIndex,
                                    maxRetries,
                                    0.0,
                                    adRequest,
                                    isBidding,
                                    sspName,
                                    loadIndex,
                                    adLoadConfig
                                )
                            }
                        }
                    }
                }
                else -> { // multiple load case
                    // Each failed parallel request adds one. Only the request that brings the
                    // count to min(maxRetries, type) reports failure. Example: type 3 with
                    // maxRetries 2 reports on the 2nd failure.
                    ParallelRequestCounter.incrementCounter(placementId)
                    val currentCounter = ParallelRequestCounter.getCounter(placementId)
                    if (currentCounter == min(maxRetries, config.adCount)) {
                        // All parallel requests have failed
                        ParallelRequestCounter.removeCounter(placementId)
                        CrackleInterstitialAd.onLoadFailed(
                            adsError,
                            context,
                            config,
                            placementId,
                            listener,
                            price,
                            useSspFallback,
                            onLoadedCallback,
                            retryIndex,
                            maxRetries,
                            0.0,
                            adRequest,
                            isBidding,
                            sspName,
                            loadIndex,
                            adLoadConfig
                        )
                    }
                }
            }
        }

        // Every failure is tracked, including those that lead to a retry or a fallback.
        ValdeRiaTracker.trackFailedToLoad(startTime, config.placementId, networkId)
    }


    override fun onAdClicked() {
        ValdeRiaTracker.trackClick(networkId, adLoadConfig)
        listener?.onAdClicked()
    }


    override fun onAdDismissed() {
        // The pending callback runs once, then is swapped for a no-op so a later dismissal or show
        // failure cannot run it again.
        CrackleInterstitialAd.pendingIndex = 0
        CrackleInterstitialAd.pendingCallback.run()
        CrackleInterstitialAd.pendingCallback = Runnable(::resetPendingCallback)

        // The next ad is preloaded only while the cache has room for this config.
        if(AdCacheManager.hasCapacityFor(config)) {
            CrackleInterstitialAd.loadAd(context = context, this.config, this.placementId, listener = listener, price = price)
        }
        listener?.onAdDismissed()
    }


    override fun onAdDisplayed() {
        // The frequency cap counts displays, not loads.
        FrequencyCapper.updateFrequencyCap(this.config)
        listener?.onAdDisplayed()

    }

    override fun onAdFailedToShow(adsError: AdsError) {

        // Same hand-off as on dismissal, so a failed show also releases the waiting caller.
        CrackleInterstitialAd.pendingIndex = 0
        CrackleInterstitialAd.pendingCallback.run()
        CrackleInterstitialAd.pendingCallback = Runnable(::resetPendingFailedCallback)

        if(AdCacheManager.hasCapacityFor(config)) {
            CrackleInterstitialAd.loadAd(context = context, this.config, this.placementId, listener = listener, price = price)
        }
        listener?.onAdFailedToShow(adsError)

    }

}

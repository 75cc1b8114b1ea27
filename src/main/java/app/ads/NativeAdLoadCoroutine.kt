/*
 * Finishes a load once a winning cached ad is chosen. Under a lock on the shared user data, it
 * bumps the per-placement counter. It then reports the publisher eCPM and routes the ad to the
 * native callback or a new ad view, and finally clears the loader's loading flag.
 */
package app.ads

import app.ads2.AdCacheManager
import app.ads2.AuctionUtils
import app.ads2.CacheAd
import app.ads2.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.UserAdUnitData

/**
 * Records the load for the ad unit, notifies the listener and hands the winning ad
 * either to the native callback or to a new [CrackleAdView].
 */
 suspend fun CoroutineScope.nativeAdLoadCoroutine(loader: CrackleAdLoader, winningAd: CacheAd, onNativeAdLoaded: (CrackleNativeAd) -> Unit, adUnitInfo: AdConfig2, onAdViewReady: (CrackleAdView) -> Unit) {
    // The lock keeps the find-then-add step atomic, so two calls for the same placement cannot
    // both add an entry.
    synchronized(AdCacheManager.userData) {
        // A destroyed loader skips only this counter update; the listener call and ad hand-off
        // below still run.
        if (!loader.isDestroyed.get()) {
            try {
                val existing2 = AdCacheManager.userData.adUnitData.find { it.adUnitId == adUnitInfo.placementId }
                if (existing2 != null) existing2.lastRequestTime = existing2.lastRequestTime + 1
                else AdCacheManager.userData.adUnitData.add(UserAdUnitData(adUnitId = adUnitInfo.placementId, lastRequestTime = 1))
            } catch (exception: Throwable) {
                // Only the first ten stack-trace lines are logged, and the ad is still delivered
                // after the failure.
                ErrorLogger.logError(exception.stackTraceToString().lines().take(10).joinToString("\n"), "AD_RET_ADL_MEDIATION_EXCEPTION")
            }
        }
    }
    loader.adViewListener?.onAdLoaded(AuctionUtils.getPublisherEcpm(winningAd, loader.minEcpm))
    val ad = winningAd.ad
    if (ad is CrackleNativeAd) onNativeAdLoaded(ad)
    else {
        loader.adView = CrackleAdView(loader.context).also {
            it.ad = winningAd
            it.bindAd(winningAd)
            onAdViewReady(it)
        }
    }
    // The flag is cleared only after the ad has been handed to a callback.
    loader.isLoading.set(false)
}

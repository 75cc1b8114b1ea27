/*
 * Finishes a native ad load once a cached result has been chosen. For a loader that is not
 * destroyed, it first updates the shared user data entry for this placement while holding that
 * object's lock. It then reports the publisher eCPM to the loader's view listener, if one is set,
 * and hands the ad to onAdReady. Both callbacks run even when the loader is destroyed or the
 * update throws.
 */
package app.ads

import app.ads2.AdCacheManager
import app.ads2.AuctionUtils
import app.ads2.CacheAd
import app.ads2.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdConfig
import tech.jalvalor.core_sdk.core.UserAdUnitData

class NativeMediationContinuation (
    private val scope: CoroutineScope,
    private val loader: CrackleAdLoader,
    private val adResult: CacheAd,
    private val onAdReady: (CrackleNativeAd) -> Unit,
    private val adUnit: AdConfig
){
    operator fun invoke() {
        if (!loader.isDestroyed.get()) {
            synchronized(AdCacheManager.userData) {
                try {
                    // Bump the ad unit's counter in the user data, or add a new entry for it
                    var userAdUnit = AdCacheManager.userData.adUnitData.find { it.adUnitId == adUnit.placementId }
                    if (userAdUnit != null) {
                        // lastRequestTime works as a count here: a unit seen once before goes from
                        // 1 to 2.
                        userAdUnit.lastRequestTime += 1
                    } else {
                        userAdUnit = UserAdUnitData(adUnitId = adUnit.placementId, lastRequestTime = 1L)
                        AdCacheManager.userData.adUnitData.add(userAdUnit)
                    }
                } catch (ex : Throwable) {
                    // Only the first ten stack-trace lines are logged, and the error does not stop
                    // the callbacks below.
                    val errorString = ex.stackTraceToString().lines().take(10).joinToString("\n")
                    ErrorLogger.logError(errorString, "AD_RET_ADL_NAT_MEDIATION_EXCEPTION")
                }
            }
        }
        loader.adViewListener?.onAdLoaded(AuctionUtils.getPublisherEcpm(adResult, loader.minEcpm))
        // The cast throws ClassCastException if the cached ad is not a CrackleNativeAd.
        onAdReady(adResult.ad as CrackleNativeAd)
    }
}

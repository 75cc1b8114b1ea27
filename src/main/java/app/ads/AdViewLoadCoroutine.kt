/*
 * Binds a cached ad into a CrackleAdView and counts each load per placement in shared user data
 * unless skipStats is set. It then notifies the listener with the publisher eCPM and clears
 * notifyOnLoad. After that, later loads notify only while SspManager.currentKey is empty.
 */
package app.ads

import app.ads2.AdCacheManager
import app.ads2.AuctionUtils
import app.ads2.CacheAd
import app.ads2.ErrorLogger
import resources.stackTraceLines
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.core.UserAdUnitData

class AdViewLoadCoroutine(private val self: CrackleAdView, private val nativeAd: CacheAd, private val adUnitInfo: AdUnitInfo) {
    fun load() {
        self.bindAd(nativeAd)
        self.afterAdBound()
        if (!self.skipStats.get()) {
            try {
                val existing = AdCacheManager.userData.adUnitData.find { it.adUnitId == adUnitInfo.placementId }
                if (existing != null) {
                    // lastRequestTime serves as a load counter here: it goes up by one on each
                    // load, and a placement's first load starts it at 1.
                    existing.lastRequestTime++
                } else {
                    AdCacheManager.userData.adUnitData.add(UserAdUnitData(adUnitInfo.placementId, lastRequestTime = 1))
                }
            } catch (e: Throwable) {
                // A failure while counting is logged with its first 10 stack lines and does not
                // stop the listener step below.
                ErrorLogger.logError(
                    e.stackTraceLines(10).joinToString("\n"),
                    "AD_RET_BAN_MEDIATION_EXCEPTION"
                )
            }
        }
        if (self.notifyOnLoad.get() || SspManager.currentKey.isEmpty()) {
            self.adListener?.onAdLoaded(AuctionUtils.getPublisherEcpm(nativeAd, self.floorPrice))
        }
        self.notifyOnLoad.set(false)
    }
}

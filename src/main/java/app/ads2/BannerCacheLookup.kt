/*
 * Finds a cached ad in AdCacheManager.cachedAds whose eCpm is at least a floor. getAdFromCacheList
 * first tries an exact app id and placement id match, then any ad with the same app id.
 * getBannerAdFromCacheList adds a last fallback over SSPs enabled for normal banner calls. Each
 * scan holds the lock on cachedAds, and any throwable is logged and turned into null or false.
 */
package app.ads2

import resources.stackTraceLines
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdType

object BannerCacheLookup {

    @JvmStatic
    fun getBannerAdFromCacheList(
        adUnitInfo: AdConfig2,
        minCpm: Double,
        adFormat: AdType
    ): CacheAd? {
        try {
            // The app-id lookup runs first; the format-label scan below runs only when it returns
            // null.
            var bannerAd = getAdFromCacheList(adUnitInfo, minCpm)

            if (bannerAd == null) {
                // Locks the shared list so this scan does not overlap other code that also
                // synchronizes on it.
                synchronized(AdCacheManager.cachedAds) {
                    bannerAd =
                        AdCacheManager.cachedAds.firstOrNull {
                            // The cached ad's appId is compared with adFormat.label, not with
                            // adUnitInfo.appId. The ssp must also be enabled for this ad unit, and
                            // eCpm must meet the floor; with minCpm 0.5, an ad at 0.5 passes and
                            // one at 0.49 does not.
                            isNormalBannerAdCallForBanner(it.ssp, adUnitInfo)
                                    && it.adUnitInfo.appId == adFormat.label
                                    && it.crackleAd.eCpm >= minCpm
                        }
                }
            }

            // The found ad is returned as is and stays in the cache list.
            return bannerAd
        } catch (e: Throwable) {
            ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"), "getBannerAdFromCacheList_EXCEPTION")
            return null
        }
    }

    @JvmStatic
    fun getAdFromCacheList(
        adUnitInfo: AdConfig2,
        minCpm: Double
    ): CacheAd? {
        return try {
            synchronized(AdCacheManager.cachedAds) {
                // firstOrNull keeps list order, so the earliest qualifying entry wins even if a
                // later one has a higher eCpm.
                var bannerAd = AdCacheManager.cachedAds.firstOrNull {
                    it.adUnitInfo.appId == adUnitInfo.appId
                            && it.adUnitInfo.placementId == adUnitInfo.placementId
                            && it.crackleAd.eCpm >= minCpm
                }

                // No exact placement match: take any cached ad with the same app id
                if (bannerAd == null) {
                    bannerAd = AdCacheManager.cachedAds.firstOrNull {
                        it.adUnitInfo.appId == adUnitInfo.appId
                                && it.crackleAd.eCpm >= minCpm
                    }
                }

                bannerAd
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"), "getAdFromCacheList_EXCEPTION")
            null
        }
    }

    @JvmStatic
    fun isNormalBannerAdCallForBanner(
        sspName: String,
        adUnitInfo: AdConfig2
    ): Boolean {
        // With no setting whose label equals sspName, the result falls back to
        // AdCacheManager.config.defaultNormalCall.
        return try {
            // Per-SSP setting wins; otherwise use the global default
            adUnitInfo.settings.firstOrNull {
                it.label == sspName
            }?.enabled ?: AdCacheManager.config.defaultNormalCall
        } catch (e: Throwable) {
            ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"), "isNormalBannerAdCallForBanner_EXCEPTION")
            false
        }
    }
}

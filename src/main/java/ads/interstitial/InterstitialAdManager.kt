/*
 * Turns interstitial caching on only when the mediation config flag allows it. Each impression's
 * revenue goes into the caching feature. While that feature is on but dynamic bids are not, it
 * also schedules a check of dynamic-bids eligibility.
 */
package ads.interstitial

import admon.mediation.AdmonMediation
import app.net2.TaskScheduler
import feature.caching.InterstitialCachingFeature

class InterstitialAdManager {
    val itCachingV3 = InterstitialCachingFeature()

    public suspend fun initialize() {
        val shouldInitializeCaching = AdmonMediation.getInstance()
            .admonConfig.featureITCachingV3Enabled()
        if (shouldInitializeCaching) {
            itCachingV3.initialize()
        }
    }

    public fun onInterstitialImpressionReceived(revenue: Double) {
        itCachingV3.updateRevenueCache(revenue)
        if (itCachingV3.isFeatureEnabled && !itCachingV3.isDynamicBidsEnabled) {
            TaskScheduler.launchDefault({
                itCachingV3.updateDynamicBidsEligibility()
            })
        }
    }
}

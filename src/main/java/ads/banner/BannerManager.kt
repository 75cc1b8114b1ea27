/*
 * Holds the banner session-data, positioning and request-tracking features and starts them in a
 * fixed order. Session data and positioning initialize only when their mediation config flags are
 * on. Tracking always initializes. A runtime update re-initializes only session data, and only
 * when that feature reports itself enabled. getSessionData passes the JSON straight to the
 * session-data feature.
 */
package ads.banner

import admon.mediation.AdmonMediation
import app.feature.adsurfacing.BannerSurfacingFeature
import app.mediation.tracking.BannerTrackingFeature
import banner.config.BannerPositionFeature
import kotlinx.serialization.json.JsonObject

class BannerManager {
    private val sessionData: BannerSurfacingFeature = BannerSurfacingFeature()
    val bannerPosition: BannerPositionFeature = BannerPositionFeature()
    val bannerRequestTrackingFraction: BannerTrackingFeature = BannerTrackingFeature()

    fun getSessionData(data: JsonObject): JsonObject {
        return sessionData.getSessionData(data)
    }
    suspend fun initialize() {
        if (AdmonMediation.instance.admonConfig.featureAdSurfacingBannerEnabled()) {
            sessionData.initialize()
        }
        bannerRequestTrackingFraction.initialize()
        if (AdmonMediation.instance.admonConfig.featureBannerPositioningEnabled()) {
            bannerPosition.initialize()
        }
    }

    /**
     * Checks the feature's own enabled state rather than the config flag used in initialize.
     */
    suspend fun onRuntimeUpdated() {
        if (sessionData.isFeatureEnabled()) {
            sessionData.initialize()
        }
    }
}

package app.rewardedvideo

import admon.mediation.AdmonMediation
import ad.surfacing.VideoSurfacingFeature
import app.cache.runtime.RvCachingFeature
import app.feature.rvcooldown.RvCoolDownPayers
import app.net2.Logger2
import feature.reducedvideo.RewardedVideoFeature
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The rewarded-video features (RV caching, reduced rewarded video, video surfacing, RV cool-down
 * for payers) and the
 * reward of the video being shown: the game's trigger parameters, handed back when it completes.
 */
class RewardedVideoFeatureController {
    private val rvCaching = RvCachingFeature()
    private val reducedRewardedVideo = RewardedVideoFeature()
    private val videoSurfacing = VideoSurfacingFeature()
    private val rvCoolDownPayers = RvCoolDownPayers()
    private var rvTriggerParameters = ""

    suspend fun initialize() {
        val config = AdmonMediation.instance.admonConfig
        if (config.featureRVCachingEnabled()) rvCaching.initialize()
        if (config.featureReducedRewardedVideoEnabled()) reducedRewardedVideo.initialize()
        if (config.featureAdSurfacingVideoEnabled()) videoSurfacing.initialize()
        if (config.featureRVCoolDownPayersEnabled()) {
            rvCoolDownPayers.updateAdSurfacingVideoFeatureStatus(config.featureAdSurfacingVideoEnabled())
            rvCoolDownPayers.initialize()
        }
    }

    fun getRvCaching(): RvCachingFeature = rvCaching

    fun getReducedRewardedVideo(): RewardedVideoFeature = reducedRewardedVideo

    /** Kept until the video completes: what the game asked the reward for. */
    fun setRvTriggerParameters(data: String) {
        rvTriggerParameters = data
    }

    /**
     * The video ended: returns the trigger parameters to claim the reward with, or "" when it
     * failed; either way they are used up.
     */
    fun onRewardedVideoCompleted(failed: Boolean): String {
        val parameters = if (failed) "" else rvTriggerParameters
        rvTriggerParameters = ""
        Logger2.d("Feature:", "RewardedVideoFeatureController: onRewardedVideoCompleted: failed - $failed")
        return parameters
    }

    fun onPopupDismissed(data: JsonObject) {
        Logger2.d("Feature:", "RewardedVideoFeatureController: onPopupDismissed - $data")
    }

    fun onPuzzleClear() {}

    /** The game has sent the surfacing values the payer cool-down waits for. */
    fun setAdSurfacingValuesReceived() {
        rvCoolDownPayers.updateAdSurfacingCallbackReceived()
    }

    /** What the game is told when a rewarded video shows: the reward it was asked for. */
    fun getGrantApprovedData(data: JsonObject): JsonObject =
        JsonObject(data + ("rvTriggerParameters" to JsonPrimitive(rvTriggerParameters)))

    fun getSessionData(data: JsonObject): JsonObject = videoSurfacing.getSessionData(data)
}

package feature

import admon.model.AdUnitData
import mediation2.MaxFeatureController

/**
 * A mediation SDK as the single-mediation decision maker drives it: start, consent, user id, the
 * debugger, and availability and show per ad type or placement.
 */
interface FeatureMediation {
    fun mediationInitialize(hasConsent: Boolean)
    suspend fun featureInitialize()
    fun getFeatureControllerInstance(): MaxFeatureController

    fun grantConsent()
    fun revokeConsent()
    fun updateUserIdentifier(userId: String)
    fun showMediationDebugger()
    fun onAppPause()
    fun onAppResume()

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData?
    fun isPlacementPlaying(): Boolean

    fun getInterstitialAdTypeNames(): List<String>
    fun getInterstitialPlacementNames(): List<String>
    fun isInterstitialAdTypeAvailable(): Boolean
    fun isInterstitialPlacementAvailable(): Boolean
    fun showInterstitialAdType(): Boolean
    fun showInterstitialPlacement(): Boolean

    fun getRewardedVideoAdTypeNames(): List<String>
    fun getRewardedVideoPlacementNames(): List<String>
    fun isRewardedVideoAdTypeAvailable(): Boolean
    fun isRewardedVideoPlacementAvailable(): Boolean
    fun showRewardedVideoAdType(): Boolean
    fun showRewardedVideoPlacement(): Boolean

    fun getMidPuzzlePlacementNames(): List<String>
    fun isMidPuzzlePlacementAvailable(): Boolean
    fun showMidPuzzlePlacement(): Boolean

    fun showBanner(): Boolean
    fun hideBanner(): Boolean
}

/*
 * Turns Max ad callbacks into calls on the shared single mediation decision maker, always under
 * "SCREEN_TRANSITION", and keeps adDisplayed up to date. Displayed and hidden events first look up
 * the ad unit through the controller by adUnitId. If no unit is found they return early, leaving
 * adDisplayed and the decision maker untouched. The decision maker is read from
 * AdmonMediation.instance each time and may be null, in which case nothing is forwarded.
 */
package app.ads.max

import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxMediationController
import admon.model.AdUnitInfo
import app.net2.Logger2

/**
 * Handles the Ad Event logic for Max Ads.
 */
class MaxAdEventHandler(private val maxController: MaxMediationController) {

    /**
     * Tracks if an ad is currently being displayed.
     * Set to true when an ad displays successfully,
     * and false when the ad is hidden or fails to display.
     */
    var adDisplayed = false

    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "sta: onStaAdClicked called for placement: ${ad.placement}")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdClicked("SCREEN_TRANSITION")
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger2.d(
            "Mediation: Max:",
            "sta: onStaAdDisplayFailed called for placement: ${ad.placement}, error: $error"
        )
        // Cleared before notifying and without any ad unit lookup, so a display failure always
        // resets the flag.
        adDisplayed = false
        val controller = AdmonMediation.instance.mediation.singleMediationDecisionMaker
        controller?.onAdDisplayFailed("SCREEN_TRANSITION", error)
    }

    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "sta: onStaAdDisplayed called for placement: ${ad.placement}, network: ${ad.networkName}"
        )
        val adUnit = maxController.getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "sta: onAdDisplayedLogic: adUnit not found for adUnitId: ${ad.adUnitId}")
            return
        }
        adDisplayed = true
        // Caching and CPM tracking run only when mediationAdType is 1, the unit is an AdUnitInfo
        // and the itCachingV3 feature is enabled.
        if (adUnit.mediationAdType == 1) {
            if (adUnit is AdUnitInfo && maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled()) {
                maxController.updateNameToAdUnitMap(adUnit)
                maxController.fireItViewCpmTracking(ad)
            }
        }
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdDisplayed("SCREEN_TRANSITION")
        // Recorded in the shared mediation data only after a successful display.
        AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = "screen_transition"
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "sta: onStaAdHidden called for placement: ${ad.placement}")
        val adUnit = maxController.getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "sta: onAdHiddenLogic: adUnit not found for adUnitId: ${ad.adUnitId}")
            return
        }
        adDisplayed = false
        adUnit.mediationAdType
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdHidden("SCREEN_TRANSITION")

    }
}

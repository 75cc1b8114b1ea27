package midpuzzle

import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxMediationController
import app.net2.Logger2

/**
 * Forwards the callbacks of ads shown in the mid-puzzle slot (5) to the decision maker, under the
 * "MID_INTERSTITIAL" key, as AdsOnInactivityHandler does for slot 10.
 */
class MidPuzzleController(private val maxController: MaxMediationController) {

    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MidPuzzle: onAdClickedLogic called for placement: ${ad.placement}")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdClicked("MID_INTERSTITIAL")
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger2.d("Mediation: Max:", "MidPuzzle: onAdDisplayFailedLogic called for placement: ${ad.placement}, error: $error")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdDisplayFailed("MID_INTERSTITIAL", error)
    }

    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MidPuzzle: onAdDisplayedLogic called for placement: ${ad.placement}, network: ${ad.networkName}")
        if (maxController.getAdUnitForAdUnitId(ad.adUnitId) == null) {
            Logger2.e("Mediation: Max:", "MidPuzzle: onAdDisplayedLogic: adUnit not found for adUnitId: ${ad.adUnitId}")
            return
        }
        // Set before the decision maker is told, so an app pause during the ad is seen as mid puzzle.
        AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = "mid_puzzle"
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdDisplayed("MID_INTERSTITIAL")
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MidPuzzle: onAdHiddenLogic called for placement: ${ad.placement}")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdHidden("MID_INTERSTITIAL")
    }
}

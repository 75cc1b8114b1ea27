/*
 * Routes the display-lifecycle callbacks of the ad-on-inactivity placement to the app-wide
 * mediation singleton. Each callback logs, may tell the feature controller's adsOnInactivity
 * state, and then reports to the decision maker under the fixed key "AD_ON_INACTIVITY". When that
 * decision maker is null, the report is skipped. The displayed path first resolves the ad unit
 * through maxController and stops early if it is unknown.
 */
package ads.inactivity

import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxMediationController
import admon.model.AdUnitInfo
import app.net2.Logger2

class AdsOnInactivityHandler(private val maxController: MaxMediationController) {

    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "AdsOnInactivity: onAdClickedLogic called for placement: ${ad.placement}")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdClicked("AD_ON_INACTIVITY")
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger2.d("Mediation: Max:", "AdsOnInactivity: onAdDisplayFailedLogic called for placement: ${ad.placement}, error: $error")
        // The feature state is updated before the decision maker hears of the failure. The same
        // order holds in onAdHiddenLogic.
        AdmonMediation.instance.featureController.adsOnInactivity.onAdDisplayFailed()
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdDisplayFailed("AD_ON_INACTIVITY", error)
    }

    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "AdsOnInactivity: onAdDisplayedLogic called for placement: ${ad.placement}, network: ${ad.networkName}")

        val adUnitKey = maxController.getAdUnitForAdUnitId(ad.adUnitId)
        // An unknown adUnitId returns here. In that case, neither screenAfterAppPause nor the
        // decision maker's onAdDisplayed is touched.
        if (adUnitKey == null) {
            Logger2.e("Mediation: Max:", "AdsOnInactivity: onAdDisplayedLogic: adUnit not found for adUnitId: ${ad.adUnitId}")
            return
        }

        // CPM tracking runs only when three things hold: the unit's mediationAdType is 1, it is an
        // AdUnitInfo, and caching v3 is enabled. The name map is refreshed before the tracking
        // fires.
        if (adUnitKey.mediationAdType == 1 && adUnitKey is AdUnitInfo
            && maxController.maxFeatureControllerInstance.itCachingV3.isFeatureEnabled()
        ) {
            maxController.updateNameToAdUnitMap(adUnitKey)
            maxController.fireItViewCpmTracking(ad)
        }

        // The screen name is stored before the decision maker is told of the display.
        AdmonMediation.instance.mediation.mediationData.screenAfterAppPause = "ad_on_inactivity"
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdDisplayed("AD_ON_INACTIVITY")
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "AdsOnInactivity: onAdHiddenLogic called for placement: ${ad.placement}")
        AdmonMediation.instance.featureController.adsOnInactivity.onAdHidden()
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdHidden("AD_ON_INACTIVITY")
    }
}

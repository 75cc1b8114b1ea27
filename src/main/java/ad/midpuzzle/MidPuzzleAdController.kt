/*
 * Decides which ad to show at a mid-puzzle break, and reacts when that ad is displayed and hidden.
 * It takes the interstitial controller's eligible ad units and removes some rewarded units unless
 * a remote flag allows them. Show attempts go first through the AdMob default units, if their
 * expected value is high enough, and then through the eligible list in order. The loop stops at
 * the first unit whose show call succeeds.
 */
package ad.midpuzzle

import ad.game.config.PlacementIdConfig
import admon.mediation.AdmonMediation
import ads.decision.DecisionMaker
import app.net2.Logger2

class MidPuzzleAdController(private val decisionMaker: DecisionMaker) {

    fun initialize() {
        Logger2.d("BelvaVo:", "MidPuzzleAds: controller initialize")
    }

    /**
     * The list comes from the interstitial controller. While rvShownAsMidPuzzleFlag is false,
     * "VIDEO_1", "VIDEO_2" and the PB rewarded unit are removed from it, so rewarded units reach
     * mid-puzzle only when that flag is on.
     */
    fun getEligibleAdUnitNames(): MutableList<String> {
        val adUnitNames = DecisionMaker.getInstance().interstitialController.eligibleAdUnitNames
        if (!AdmonMediation.getInstance().featureController.forceClose.rvShownAsMidPuzzleFlag) {
            adUnitNames.removeAll(listOf("VIDEO_1", "VIDEO_2", PlacementIdConfig.PB_REWARDED_AD_UNIT_NAME))
        }
        return adUnitNames
    }

    /**
     * The eligible list is built once for the log line and again for the result.
     */
    fun isAnyAdAvailable(logData: Boolean): Boolean {
        Logger2.d("BelvaVo:", "MidPuzzleAds: loadedAdUnits: ${getEligibleAdUnitNames()}")
        return getEligibleAdUnitNames().isNotEmpty()
    }

    suspend fun showAnyAdAvailable(): Boolean {
        val eligibleAdUnits = getEligibleAdUnitNames()
        Logger2.d("BelvaVo:", "MidPuzzleAds: eligible adUnit names: $eligibleAdUnits")

        if (eligibleAdUnits.isEmpty()) {
            Logger2.d("BelvaVo:", "MidPuzzleAds: no eligible adUnits available")
            return false
        }

        // Check default admob adUnits first
        val admobDefaultAdUnits = decisionMaker.interstitialModel.getAdmobDefaultLoadedAdUnits()
        Logger2.d("BelvaVo:", "MidPuzzleAds: admobDefaultAdUnits: $admobDefaultAdUnits")

        var showStatus = false

        if (admobDefaultAdUnits.isNotEmpty()) {
            Logger2.d("BelvaVo:", "MidPuzzleAds: checking default admob adUnits first")

            val historicAvgCpm = decisionMaker.interstitialModel.getAvgHistoricCpm()
            val defaultShowMultiplier = decisionMaker.interstitialController.getAdmobDefaultShowMultiplier()
            // This is the CPM of the first entry in the eligible list. If the lookup returns null,
            // 0.0 is used, and then the check passes whenever the product is not negative.
            val highestLoadedAdCpm = decisionMaker.getAdUnitForAdUnitName(eligibleAdUnits[0])?.cpm ?: 0.0

            Logger2.d(
                "BelvaVo:",
                "MidPuzzleAds: historicAvg: $historicAvgCpm, defaultShowMultiplier: $defaultShowMultiplier, highestLoadedAdCpm: $highestLoadedAdCpm"
            )

            if (historicAvgCpm * defaultShowMultiplier >= highestLoadedAdCpm) {
                for (adUnitName in admobDefaultAdUnits) {
                    Logger2.d("BelvaVo:", "MidPuzzleAds: sending showCall default adUnit: $adUnitName")
                    // Each unit is tried in turn, and the first true result ends the loop. If
                    // every call returns false, showStatus is left false.
                    showStatus = DecisionMaker.getInstance().checkAndShowAd(adUnitName, 5)
                    Logger2.d("BelvaVo:", "MidPuzzleAds: default adUnit $adUnitName show result: $showStatus")
                    if (showStatus) break
                }
            } else {
                Logger2.d("BelvaVo:", "MidPuzzleAds: default multiplier check failed, will try normal flow")
            }
        }

        // If default adUnits didn't show, try normal eligible adUnits
        if (!showStatus) {
            Logger2.d("BelvaVo:", "MidPuzzleAds: trying normal adUnits: $eligibleAdUnits")
            for (adUnitName in eligibleAdUnits) {
                Logger2.d("BelvaVo:", "MidPuzzleAds: sending showCall normal adUnit: $adUnitName")
                showStatus = DecisionMaker.getInstance().checkAndShowAd(adUnitName, 5)
                Logger2.d("BelvaVo:", "MidPuzzleAds: normal adUnit $adUnitName show result: $showStatus")
                if (showStatus) break
            }
        }

        Logger2.d("BelvaVo:", "MidPuzzleAds: final showStatus: $showStatus")
        return showStatus
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger2.d("BelvaVo:", "MidPuzzleAds: onAdDisplayed called for adUnit: $adUnitName")
        // This tags the app state with "mid_puzzle", so that the mediation data records this
        // screen as the one to come back to after a pause.
        AdmonMediation.getInstance().mediation.getMediationData().screenAfterAppPause = "mid_puzzle"
    }

    suspend fun onAdHidden(adUnitName: String) {
        Logger2.d("BelvaVo:", "MidPuzzleAds: onAdHidden called for adUnit: $adUnitName")
        // The listener is optional, and the safe call skips notification when none is registered.
        // Low-CPM cleanup runs after the notification in either case.
        AdmonMediation.getInstance().mediationListeners?.onMidPuzzleAdHidden()
        decisionMaker.interstitialController.checkAndDestroyLowestCpmAd()
    }
}

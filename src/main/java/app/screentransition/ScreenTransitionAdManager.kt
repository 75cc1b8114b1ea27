/*
 * Decides whether a screen-transition ad can be shown and which ad units to offer, in what order.
 * A colon-separated placement string starts with APP_OPEN and, when the second eligibility flag is
 * on, also holds interstitial names and RV_BACKFILL. The availability checks and
 * showAnyAdAvailable both split that string and look each name up on the mediation controller.
 * showAnyAdAvailable filters the names by one of two revenue rules, chosen by whether an app-open
 * unit is loaded, and sorts the rest by weighted revenue, highest first. It then passes them to
 * the controller at once, or after a delay behind an ad break screen, with adBreakScreenVisible
 * tracking that screen.
 */
package app.screentransition

import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import app.net2.AdUtils
import app.net2.Logger2 as Logger
import app.net2.TaskScheduler

class ScreenTransitionAdManager {

    /**
     * Set true only when showAnyAdAvailable asks for the break screen. It is cleared by the
     * delayed show task or by its scheduling error callback.
     */
    private var adBreakScreenVisible = false

    fun isAdBreakScreenVisibleForSta(): Boolean {
        return adBreakScreenVisible
    }

    /**
     * When the flag is off, the input comes back unchanged. Otherwise, with interstitial names A
     * and B and an RV_BACKFILL unit known, "APP_OPEN" becomes "APP_OPEN:A:B:RV_BACKFILL". Names
     * rejected by isValidString are skipped.
     */
    private fun appendAdTypeSuffixes(s: String): String {
        var mutableParams = s
        if (isItAdsEligible()) {
            // if eligible, let's check interstitial we support
            val maxController = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!
            val interstitialAdTypeNames = maxController.getInterstitialAdTypeNames()
            interstitialAdTypeNames.forEach { unitName ->
                if (AdUtils.isValidString(unitName)) {
                    mutableParams += ":$unitName"
                }
            }
            // if eligible, let's add the adUnit for RV back fill type
            if (AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName("RV_BACKFILL") != null) {
                mutableParams += ":RV_BACKFILL"
            }
        }
        return mutableParams
    }

    /**
     * Both isAnyAdAvailable and showAnyAdAvailable check feature eligibility before using this
     * string.
     */
    fun getAppOpenPlacement(): String {
        // feature not eligible, we can simply return blank string as no app open is supported
        if (!AdmonMediation.instance.featureController.screenTransitionAds.featureEligibility) return ""
        return appendAdTypeSuffixes("APP_OPEN")
    }

    /**
     * Index 0 weights interstitial and backfill revenue against app open, and index 1 scales the
     * historical average threshold.
     */
    fun getCompareMultipliers(): DoubleArray {
        return AdmonMediation.instance.featureController.screenTransitionAds.itCompareMultipliers
    }

    /**
     * Returns multipliers[0] only for placement 7 units that are interstitial-like or RV_BACKFILL,
     * and only when the array has at least two entries, the flag is on and an app-open unit is
     * loaded. Every other case yields 1.0.
     */
    fun getCpmComparisonMultiplier(adUnit: AdUnitData): Double {
        if (adUnit.gamePlacement == 7) {
            if (adUnit.name.lowercase().contains("interstitial") || adUnit.name == "RV_BACKFILL") {
                val multipliers = getCompareMultipliers()
                if (multipliers.size < 2) return 1.0
                if (isItAdsEligible()) {
                    if (AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.numberOfAppOpenAdUnitsLoaded() > 0) {
                        return multipliers[0]
                    }
                }
            }
        }
        return 1.0
    }

    fun isItAdsEligible(): Boolean = AdmonMediation.instance.featureController.screenTransitionAds.itAdsEligibility

    /**
     * The return inside forEach leaves this function at the first loaded unit. Names the
     * controller does not know are skipped.
     */
    private fun hasAnyLoadedAdUnit(placements: String): Boolean {
        if (!AdUtils.isValidString(placements)) {
            return false
        }
        val adUnitNames = placements.split(":")
        adUnitNames.forEach { name ->
            val adUnit = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName(name)
            adUnit?.let {
                if (adUnit.loaded) {
                    return true
                }
            }
        }
        return false
    }

    fun isAnyAdAvailable(): Boolean {
        if (!AdmonMediation.instance.featureController.screenTransitionAds.featureEligibility) return false
        return hasAnyLoadedAdUnit(getAppOpenPlacement())
    }

    /*
    * There are 2 revenue comparisons taking place,
    *
    * so i) we compare interstitial revenue over app open revenue
    *    ii) when no app open is loaded, we compare each ad unit's revenue with the average revenue
    *        of the last 25 screen transition impressions
    */
    suspend fun showAnyAdAvailable(): Boolean {
        // The result is true once a delayed show is scheduled; otherwise it is the controller's
        // show result, or false when filtering leaves nothing.
        if (!AdmonMediation.instance.featureController.screenTransitionAds.featureEligibility) return false
        if (!isAnyAdAvailable()) {
            return false
        }
        val mutableAdUnits = getAppOpenPlacement().split(":").toTypedArray()
        /*
        For multiplier1 is used in case of i, while for ii, multiplier2 is used
        */
        var multiplier1 = 1.0
        var multiplier2 = 1.0
        val multipliers = getCompareMultipliers()
        // With any array length other than exactly 2, both multipliers stay 1.0.
        if (multipliers.size == 2) {
            multiplier1 = multipliers[0]
            multiplier2 = multipliers[1]
        }
        // Step 1: Evaluate if AO unit is loaded
        val hasAppOpen = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!
            .numberOfAppOpenAdUnitsLoaded() > 0
        // A mutable copy, so the removals below change only this list.
        var adUnitData = mutableAdUnits.toMutableList()
        // AOU is loaded, let's compare revenue with it types
        if (hasAppOpen) {
            // With a multiplier of zero or less, interstitial and backfill units are dropped
            // rather than ranked with a zero or negative weighted revenue.
            if (multiplier1 <= 0) {
                // filter out all interstitials and the backfill
                adUnitData.removeAll { it.lowercase().contains("interstitial") || it == "RV_BACKFILL" }
                Logger.d(
                    "Feature:",
                    "sta: showAnyPlacementAvailableNative: app open available, removed all it placements since multiplier1 is 0 $adUnitData"
                )
            }
            // if now adUnitData is empty, lets return
            if (adUnitData.isEmpty()) {
                Logger.w("Feature:", "sta: showAnyPlacementAvailableNative: app open available, but adUnitData is empty $adUnitData")
                return false
            }
        } else {
            // AOU is not loaded
            // so here, we simply perform revenue comparison with multiplier2

            val historicalClient = AdmonMediation.instance.featureController.historicalClient
            val avgOfLast25ImpressionOfSta = historicalClient.getAvgRevenue(-1, 7, -1, 0, 25, 1)

            Logger.d(
                "Feature:",
                "sta: showAnyPlacementAvailableNative: app open not available, avgOfLast25ImpressionOfSta - multiplier2: $avgOfLast25ImpressionOfSta - $multiplier2"
            )

            val itr = adUnitData.iterator()
            while (itr.hasNext()) {
                val currentAdUnitName = itr.next()
                val currentAdUnit = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName(currentAdUnitName)
                // A name with no unit counts as zero revenue, so it cannot pass a non-negative
                // threshold.
                val currentAdUnitCPM = currentAdUnit?.revenue ?: 0.0
                Logger.d(
                    "Feature:",
                    "sta: showAnyPlacementAvailableNative: current adUnit cpm $currentAdUnitName $currentAdUnitCPM"
                )
                // App-open names are always removed in this branch, because none is loaded. Other
                // units must strictly exceed the threshold: with an average of 0.002 and
                // multiplier2 of 1.5, the threshold is 0.003, so 0.003 is removed and 0.004 kept.
                if ((!currentAdUnitName.lowercase()
                        .contains("app_open")) && currentAdUnitCPM > (avgOfLast25ImpressionOfSta * multiplier2)
                ) {
                    // keep
                } else {
                    // remove
                    itr.remove()
                }
            }
            // now adUnitList only contains all AdUnitsName whose preserved revenue > (avgOfLast25ImpressionOfSta * multiplier2)
            Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: updated adUnits data post comparison with avg $adUnitData")
            if (adUnitData.isEmpty()) {
                Logger.d(
                    "Feature:",
                    "sta: showAnyPlacementAvailableNative: none of the adUnit is available because of avg * multiplier2 is greater than or equal to all adUnits cpm ${avgOfLast25ImpressionOfSta * multiplier2}"
                )

                val failedConditionName = "multiplier2_fail_condition"
                // Joining with "@", appending "@RV_BACKFILL" and splitting again gives the
                // interstitial names followed by RV_BACKFILL, whether or not that unit exists.
                val allAdUnitName =
                    AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getInterstitialAdTypeNames().joinToString("@")
                        .plus("@RV_BACKFILL").split("@")

                // Each revenue is multiplied by 1000 and formatted to two decimals, so 0.0042
                // becomes "4.20". The trailing "@" is then removed.
                val allAdUnitCPMs = StringBuilder().apply {
                    allAdUnitName.forEach { unitName ->
                        val unit = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName(unitName)
                        append(
                            AdUtils.formatStringDouble(
                                (unit?.revenue
                                    ?: 0.0) * 1000, "%.2f"
                            )
                        ).append("@")
                    }
                    if (this.isNotEmpty()) {
                        deleteCharAt(this.length - 1)
                    }
                }
                // The fourth argument records multiplier2 and the per-thousand average as
                // "multiplier2@average".
                AdmonMediation.instance.mediation.trackAd(
                    "screen_transition",
                    failedConditionName,
                    "",
                    "$multiplier2@${avgOfLast25ImpressionOfSta * 1000}",
                    allAdUnitCPMs.toString(),
                    ""
                )
                return false
            }
        }
        val finalAdUnits = adUnitData.toTypedArray()
        // Without a loaded app-open unit, or with the flag off, sorting uses raw revenue. With app
        // open loaded and multiplier1 of 0.8, an interstitial at 0.005 weighs 0.004 and ranks
        // below an app-open unit at 0.0045.
        if (!isItAdsEligible() || !hasAppOpen) {
            multiplier1 = 1.0
        }
        Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: multiplier1 value used for comparison $multiplier1")
        // Kotlin's array sortWith is stable, so equal weighted revenues keep their placement
        // order.
        finalAdUnits.sortWith { adUnitNameA, adUnitNameB -> compareAdUnitRevenue(multiplier1, adUnitNameA, adUnitNameB) }
        val adRevenueList = mutableListOf<String>()
        // logging only
        for (currentAdUnitName in finalAdUnits) {
            // Applies the same weighting as the comparator, so the logged values match the sort
            // order.
            val currentAdUnit = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName(currentAdUnitName)
            var currentAdUnitCPM = currentAdUnit?.revenue ?: 0.0
            if (isInterstitialOrBackfill(currentAdUnitName)) {
                currentAdUnitCPM *= multiplier1
            }
            adRevenueList.add(currentAdUnitCPM.toString())
        }
        Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: final adUnitNames: ${finalAdUnits.contentToString()}")
        Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: final adUnitCPMs: $adRevenueList")

        val screenTransitionAds = AdmonMediation.instance.featureController.screenTransitionAds
        val splashScreenSwitch = screenTransitionAds.splashScreenSwitch
        val rewardFlowSwitch = screenTransitionAds.rewardFlowSwitch
        val rewardValue = screenTransitionAds.getRewardValue()
        // A var, because it is forced to zero below when the break screen is not shown.
        var showCallDelay = screenTransitionAds.getShowCallDelayVal()

        Logger.d(
            "Feature:",
            "sta: showAnyPlacementAvailableNative: splashScreenSwitch: $splashScreenSwitch, rewardFlow: $rewardFlowSwitch, rewardValue: $rewardValue, showCallDelay: $showCallDelay"
        )

        // All three conditions are needed for the break screen; if any one fails, the delay is set
        // to zero so the show call runs at once.
        if (rewardFlowSwitch && splashScreenSwitch && rewardValue > 0) {
            adBreakScreenVisible = true
            AdmonMediation.instance.featureListeners?.showScreenTransitionAdBreakScreen(showCallDelay, rewardValue, "SCREEN_TRANSITION")
        } else {
            showCallDelay = 0
        }

        // The delay is in seconds and is converted to milliseconds. In the delayed path the
        // controller's show result is discarded and true is returned as soon as the task is
        // scheduled.
        return if (showCallDelay > 0) {
            TaskScheduler.scheduleTask({
                AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.showAnyStaAvailable(finalAdUnits)
                adBreakScreenVisible = false
            }, showCallDelay * 1000L) { error ->
                adBreakScreenVisible = false
                Logger.e("Feature:", "sta, error while scheduling show call", error)
            }
            true
        } else {
            AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.showAnyStaAvailable(finalAdUnits)
        }
    }

    companion object {
        /**
         * Matching is case-insensitive for "interstitial" but exact for RV_BACKFILL.
         */
        private fun isInterstitialOrBackfill(adUnitName: String): Boolean {
            return adUnitName.lowercase().contains("interstitial") || adUnitName == "RV_BACKFILL"
        }

        /**
         * Each comparison looks both units up again, and a missing unit counts as zero. Comparing
         * B to A sorts in descending order.
         */
        private fun compareAdUnitRevenue(multiplier: Double, adUnitNameA: String, adUnitNameB: String): Int {
            val revenueA =
                AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName(adUnitNameA)?.revenue ?: 0.0
            val revenueB =
                AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName(adUnitNameB)?.revenue ?: 0.0
            val weightedRevenueA = if (isInterstitialOrBackfill(adUnitNameA)) revenueA * multiplier else revenueA
            val weightedRevenueB = if (isInterstitialOrBackfill(adUnitNameB)) revenueB * multiplier else revenueB

            // descending order of (weighted) revenue
            return weightedRevenueB.compareTo(weightedRevenueA)
        }
    }
}

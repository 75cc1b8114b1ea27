/*
 * Decides on each app resume whether an app open ad may show, and reports why it may not.
 * initialize picks a runtime string by experiment variant, parses it into AppOpenConfig, runs the
 * session checks and then draws the tracking sample, and each step depends on the result of the
 * one before. canShowAppOpen then applies per-resume gates: the screen, other ads on screen,
 * cooldowns, the session count, and the frequency and puzzle gaps. handleAppOpenAdShown sets the
 * frequency counter and the puzzle gap, and appResume and onPuzzleClear count them back down.
 */
package ads.appopen

import ad.game.config.AdConfig
import admon.mediation.AdmonMediation as AdmonSdk
import app.health.FeatureHealth
import feature.FeatureModule
import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.Logger2 as Logger

class AppOpenManager : FeatureModule {
    private val runtimeConfig = AppOpenConfig()
    /**
     * Number of resumes left before another ad is allowed. handleAppOpenAdShown sets it, appResume
     * decrements it, and it can go below zero.
     */
    private var frequencyCounter = 0

    /**
     * Only updateEligibility sets this to true, and canShowAppOpen clears it. While it is false,
     * appResume and canShowAppOpen do nothing.
     */
    private var eligibleInSession = false

    /**
     * These three fields hold state for a single canShowAppOpen call. They are reset when the call
     * starts, and updateTrackingPriority then clears the flag and records which blocking reason to
     * report.
     */
    private var trackingAllowed = false
    private var trackingKey: String = ""
    private var trackingValue: String = ""


    val isAppOpenAdsEligibleInTheSession: Boolean
        get() = eligibleInSession

    /**
     * An empty screen name is treated as "actual_minimize", so that name must be listed in
     * enabledScreens for ads to show after a plain minimize.
     */
    private val isCurrentScreenEnabled: Boolean
        get() {
            var currentScreen = AdmonSdk.getInstance().mediation.mediationData.getScreenAfterAppPause()
            if(currentScreen.isEmpty()){
                currentScreen = "actual_minimize"
            }
            for (s in runtimeConfig.enabledScreens) {
                if (s == currentScreen) {
                    return true
                }
            }
            return false
        }

    /**
     * Every check runs instead of stopping at the first failure, so reason and debugInfo name each
     * failed check with "@" separators, for example "calendar_day@puzzle_num@".
     */
    override suspend fun updateEligibility() {
        Logger.d("Mediation: Max: Feature:", "AppOpen: updateEligibility")

        var eligible = true
        var reason = StringBuilder()
        var debugInfo = StringBuilder()

        if (runtimeConfig.launchSwitch != 1) {
            eligible = false
            reason.append("launch_switch@")
            debugInfo.append(runtimeConfig.launchSwitch).append("@")
        }

        if (!FeatureEligibility.isUserCalendarDayEligible(runtimeConfig.minCohort)) {
            eligible = false
            reason.append("calendar_day@")
            debugInfo.append(AdmonSdk.getInstance().applicationData.calendarDay).append("@")
        }

        if (!FeatureEligibility.isUserPayerFlagEligible(runtimeConfig.payerFlag)) {
            eligible = false
            reason.append("payer_flag@")
            debugInfo.append(AdmonSdk.getInstance().applicationData.payerStatus).append("@")
        }

        if (!FeatureEligibility.isUserPuzzleNumEligible(runtimeConfig.minPuzzle)) {
            eligible = false
            reason.append("puzzle_num@")
            debugInfo.append(AdmonSdk.getInstance().applicationData.puzzle).append("@")
        }

        // Health is reported for both outcomes, before the early return.
        FeatureHealth.checkEligibility("AppOpen", eligible, reason.toString(), debugInfo.toString())

        if (!eligible) {
            return
        }

        Logger.d("Mediation: Max: Feature:", "AppOpen: feature enabled")
        eligibleInSession = true
    }

    /**
     * Variant 1 or 2 selects its runtime string only when that string is valid. Any other case
     * leaves ret false and reports an empty runtime to FeatureHealth.
     */
    override fun loadRuntime(): Boolean {
        var appOpenRuntime = ""
        var ret = false

        try {
            val appOpenVariantOne = AdmonSdk.getInstance().admonConfig.getRuntime("admon_appopen_var1")
            val appOpenVariantTwo = AdmonSdk.getInstance().admonConfig.getRuntime("admon_appopen_var2")
            val variant = AdmonSdk.getInstance().admonConfig.getExperimentVariant("admon_appopen")

            //checking what is the experiment variant running and then choosing that runtime to run
            if (variant == 1 && AdUtils.isValidString(appOpenVariantOne)) {
                ret = runtimeConfig.loadRuntime(appOpenVariantOne!!)
                appOpenRuntime = appOpenVariantOne
            } else if (variant == 2 && AdUtils.isValidString(appOpenVariantTwo)) {
                ret = runtimeConfig.loadRuntime(appOpenVariantTwo!!)
                appOpenRuntime = appOpenVariantTwo
            }

            FeatureHealth.checkRuntime("AppOpen", ret, appOpenRuntime, runtimeConfig.toString())

            return ret
        } catch (e: Exception) {
            Logger.e("Mediation: Max: Feature:", "AppOpen: Could not get runtime or experiment for app open ads", e)
            return false
        }
    }

    /**
     * A no-ads user or a failed runtime load stops here and leaves eligibleInSession false, so
     * later calls do nothing.
     */
    override suspend fun initialize(){
        if(AdmonSdk.getInstance().featureController.historicalClient.userNoAdsStatus) return
        if(!loadRuntime()) return
        updateEligibility()
        if(eligibleInSession){
            // Resets the soft-launch count that canShowAppOpen adds to the session number.
            if(AdmonSdk.getInstance().applicationData.firstSessionOfTheDay){
                //Only first session of the day
                AdmonSdk.getInstance().applicationData.setTotalSoftLaunchInADay(0)
            }
            updateTrackingEligibility()
        }
    }

    /**
     * This is not gated on eligibility. It reports only when the sampled tracking flag is 1.
     */
    fun appPause() {
        if (AdmonSdk.getInstance().mediation.mediationData.appOpenTrackingFlag == 1) {
            var screenName = AdmonSdk.getInstance().mediation.mediationData.getScreenAfterAppPause()
            if(screenName.isEmpty()){
                screenName = "actual_minimize"
            }
            AdmonSdk.getInstance().mediation.trackAd("app_open", "app_minimize", screenName, "", "", "")
        }
    }

    fun appResume() {
        if (!eligibleInSession) return
        // Each resume counts the frequency gap down and adds one to the soft-launch total that the
        // min_session check uses.
        frequencyCounter--
        AdmonSdk.getInstance().applicationData.incrementTotalSoftLaunchInADay()

        if (AdmonSdk.getInstance().mediation.mediationData.appOpenTrackingFlag == 1) {
            var screenName = AdmonSdk.getInstance().mediation.mediationData.getScreenAfterAppPause()
            if(screenName.isEmpty()){
                screenName = "actual_minimize"
            }

            // The fourth argument is the time since the recorded pause, passed as a string.
            AdmonSdk.getInstance().mediation.trackAd("app_open", "app_resume", screenName, "" + (AdUtils.getCurrentTimestamp() - AdmonSdk.getInstance().applicationData.appPauseTime), "", "")
        }
    }

    /**
     * Returns true only when every gate passes. Blocking conditions do not return early; each one
     * goes through updateTrackingPriority, so one fail event carries the highest-priority reason.
     */
    fun canShowAppOpen(): Boolean {
        trackingAllowed = true
        trackingKey = ""
        trackingValue = ""

        var adShowing = AdmonSdk.getInstance().applicationData.interstitialView || AdmonSdk.getInstance().applicationData.rewardedVideoView || AdmonSdk.getInstance().applicationData.appOpenView

        // If any of these outer checks fails, the method returns false and sends no tracking
        // event.
        if (eligibleInSession && isCurrentScreenEnabled && !adShowing && !AdmonSdk.getInstance().mediation.isAdBreakScreenVisibleForSta()) {
            if (FeatureEligibility.isUserPayerFlagEligible(runtimeConfig.payerFlag) &&
                !AdmonSdk.getInstance().featureController.historicalClient.userNoAdsStatus) {

                // This stays positive while puzzles still have to be cleared after the last app
                // open ad.
                if (AdmonSdk.getInstance().mediation.mediationData.appOpenPuzzleGap > 0) {
                    updateTrackingPriority("puzzle_gap", "" + AdmonSdk.getInstance().mediation.mediationData.appOpenPuzzleGap)
                }

                val itCooldown = runtimeConfig.timeLastAds[0].toLong()
                val rvCooldown = runtimeConfig.timeLastAds[1].toLong()
                val currentTs = AdUtils.getCurrentTimestamp()
                val lastRv = AdmonSdk.getInstance().applicationData.lastRewardedVideoCloseTime
                val diffIt = currentTs - AdmonSdk.getInstance().applicationData.lastInterstitialCloseTime
                // maxTime keeps the longest remaining wait seen so far, and a later cooldown is
                // recorded only if it outlasts that wait. Example: an interstitial cooldown of 120
                // with 30 elapsed leaves 90. A rewarded cooldown of 60 with 10 elapsed leaves 50,
                // which is not above 90, so it is not recorded.
                var maxTime = 0L
                if (diffIt <= itCooldown) {
                    //Cooldown is still not over
                    val remaining = itCooldown - diffIt
                    if (remaining > 0) {
                        updateTrackingPriority("it_ad_cooldown", "" + remaining)
                        maxTime = remaining
                    }
                }

                val diffRv = currentTs - lastRv
                if (diffRv <= rvCooldown) {
                    //Cooldown is still not over
                    val remaining = rvCooldown - diffRv
                    if (remaining > maxTime) {
                        updateTrackingPriority("w2e_ad_cooldown", "" + remaining)
                        maxTime = remaining
                    }
                }

                val pauseTime = AdmonSdk.getInstance().applicationData.appPauseTime
                val launchTime = runtimeConfig.launchCoolDownTime

                val diff = currentTs - pauseTime
                // The launch check compares against maxTime but does not raise it.
                if (diff <= launchTime) {
                    val remaining = launchTime - diff
                    if (remaining > maxTime) {
                        updateTrackingPriority("launch_cooldown_time", "" + remaining)
                    }
                }

                // Example with minSessionDay 2: a sum of 2 blocks and a sum of 3 passes.
                val minSessionOfTheDay = AdmonSdk.getInstance().applicationData.sessionNumOfTheDay + AdmonSdk.getInstance().applicationData.totalSoftLaunchInADay
                if (minSessionOfTheDay <= runtimeConfig.minSessionDay) {
                    updateTrackingPriority("min_session", "" + minSessionOfTheDay)
                }

                // With frequencyGap 1 the counter is 2 after a shown ad. After one resume it is 1
                // and blocks; after two resumes it is 0 and passes.
                if (frequencyCounter > 0) {
                    updateTrackingPriority("frequency_gap", "" + frequencyCounter)
                }

                if (!trackingAllowed) {
                    AdmonSdk.getInstance().mediation.trackAd("app_open", "app_open_trigger", AdmonSdk.getInstance().applicationData.screen + "@app_open", "fail", trackingKey, trackingValue)
                    return false
                }

                AdmonSdk.getInstance().mediation.trackAd("app_open", "app_open_trigger", AdmonSdk.getInstance().applicationData.screen + "@app_open", "success", "", "")
                return true
            } else {
                // A failed payer-flag check or a no-ads status ends eligibility for the rest of
                // the session, so later calls fail the outer check.
                eligibleInSession = false
            }
        }
        return false
    }

    fun canShowITOrVIAsAppOpen(): Boolean {
        return runtimeConfig.appOpenBackfillSwitch == 1
    }

    fun getAppOpenITCompareSwitch(): Boolean {
        return runtimeConfig.itCompareSwitch == 1
    }

    fun getAppOpenITMultiplier(): Double {
        return runtimeConfig.itCompareMultiplier
    }

    fun handleAppOpenAdShown() {
        frequencyCounter = runtimeConfig.frequencyGap + 1//count from next app resume
        // canShowAppOpen blocks while this gap is positive, and onPuzzleClear counts it down.
        AdmonSdk.getInstance().mediation.mediationData.appOpenPuzzleGap = runtimeConfig.puzzleGap
    }

    fun onPuzzleClear() {
        AdmonSdk.getInstance().mediation.mediationData.decAppOpenPuzzleGap()
    }

    /**
     * A key whose priority number in AD_APP_OPEN_TRACKING_PRIORITY is lower than or equal to the
     * stored key's number replaces it, so on a tie the later check wins. A key missing from the
     * map never replaces a mapped one, and any key replaces a stored key that has no mapping.
     */
    private fun updateTrackingPriority(key: String, value: String) {
        try {
            trackingAllowed = false

            var currentTime: Int? = AdConfig.AD_APP_OPEN_TRACKING_PRIORITY[trackingKey]
            var newTime: Int? = AdConfig.AD_APP_OPEN_TRACKING_PRIORITY[key]
            if (currentTime == null || (newTime != null && newTime <= currentTime)) {
                trackingKey = key
                trackingValue = value
            }
        } catch (e: Exception) {
            Logger.e("Mediation: Max: Feature:", "AppOpen: exception while calculating tracking priority", e)
        }
    }

    private fun updateTrackingEligibility() {
        val samplingRate = runtimeConfig.trackingSamplingRate
        // The draw is redone only when no flag is set yet (-1) or the configured rate differs from
        // the one last used, so an unchanged rate keeps the earlier decision.
        if (AdmonSdk.getInstance().mediation.mediationData.appOpenTrackingFlag == -1 || samplingRate !=
            AdmonSdk.getInstance().mediation.mediationData.appOpenTrackingFraction) {
            AdmonSdk.getInstance().mediation.mediationData.appOpenTrackingFraction = samplingRate
            var eligible = false
            // This gives 101 equally likely values from 0.00 to 1.00 in steps of 0.01. A rate of
            // 0.25 passes on 26 of them and a rate of 1.0 always passes; the samplingRate > 0 test
            // keeps a rate of 0 from passing on a draw of 0.0.
            val random = (0..100).random() / 100.0
            if (samplingRate > 0 && random <= samplingRate) {
                eligible = true
            }
            Logger.d("Mediation: Max: Feature:", "AppOpen: updateEligibilityForTracking: updated flag - " + eligible)
            AdmonSdk.getInstance().mediation.mediationData.appOpenTrackingFlag = if (eligible) 1 else 0
        }
    }
}

/*
 * Decides whether a showing ad should be closed automatically, and closes it after a delay chosen
 * per user cohort. initialize reads three remote runtime strings (interstitial, rewarded,
 * mid-puzzle), then evaluates eligibility per type, then picks each type's close time from cohort
 * tables; the order matters because applyCohortTimings only fills times for types already marked
 * eligible. When an ad shows, onAdDisplayed checks eligibility and starts a close timer, plus a
 * separate grant timer for a rewarded ad in a rewarded placement. Both timers and the reward and
 * click callbacks set shared flags, and closeAdIfEligible checks them together before asking the
 * platform to close the ad.
 */
package app.forceclose

import feature.FeatureModule
import ad.game.config.AdNetworkConfig
import admon.mediation.AdmonMediation as AdmonSdk
import admon.model.AdUnitData
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlinx.coroutines.Job
import java.util.Locale

class ForceCloseController : FeatureModule {
    /**
     * settings holds the values parsed from the runtime strings; networkConfig supplies the
     * per-type network lists used when settings does not say "all".
     */
    internal val settings = ForceCloseAdsSettings()
    internal val networkConfig = ForceCloseConfig()
    /**
     * Runtime flags record that a config string was loaded; the eligible flags below are set only
     * by the evaluate methods, and nothing in this class turns them back to false.
     */
    private var itRuntimeEnabled = false
    private var rvRuntimeEnabled = false
    private var midItRuntimeEnabled = false
    private var itEligible = false
    private var rvEligible = false
    private var midItEligible = false

    /**
     * Close delays in seconds picked per cohort by applyCohortTimings, 0 until then; the Rv
     * variants apply when a rewarded placement shows an interstitial or mid-puzzle ad.
     */
    private var itForceCloseTime = 0
    private var rvForceCloseTime = 0
    private var midItForceCloseTime = 0
    private var midItForceCloseTimeRv = 0
    private var itForceCloseTimeRv = 0

    /**
     * closeAdIfEligible combines these flags. grantApproved and forceCloseTimeReached are cleared
     * after a close and by onAppResume; adClicked is cleared only by onAppResume.
     */
    private var grantApproved = false
    private var adClicked = false
    private var forceCloseTimeReached = false
    private var forceClosedAd = false
    /**
     * Reassigned only when an eligible ad reaches time resolution, so it can keep the value from a
     * previous ad.
     */
    var forceCloseTime = -1
        private set
    /**
     * Used only to log how long the ad was shown before it was closed.
     */
    private var adDisplayTimestamp: Long = -1
    private var currentAdUnit: AdUnitData? = null

    /**
     * Both jobs are cancelled when another ad is displayed and when the app resumes.
     */
    private var grantApprovedJob: Job? = null
    private var forceCloseJob: Job? = null

    val rvShownAsMidPuzzleFlag: Boolean get() = settings.showRvAsMidPuzzleAd

    /**
     * Only types whose runtime loaded are evaluated, and initialize calls this only after
     * loadRuntime succeeds.
     */
    override suspend fun updateEligibility() {
        Logger2.d("Feature:", "ForceClose: updateEligibility")
        if(itRuntimeEnabled) evaluateItEligibility()
        if(rvRuntimeEnabled) evaluateRvEligibility()
        if(midItRuntimeEnabled) evaluateMidItEligibility()
    }

    override suspend fun initialize() {
        Logger2.d("Feature:", "ForceClose: initialize")
        // With no runtime loaded, interstitial, rewarded and mid-puzzle stay ineligible and keep
        // zero close times.
        if(!loadRuntime()) {
            return
        }
        updateEligibility()
        // This must follow updateEligibility, or every cohort timing would be skipped.
        applyCohortTimings()
        networkConfig.initialize()
    }

    override fun loadRuntime(): Boolean {
        // Each type needs both set strings to be valid. Experiment variant 1 or 2 picks which set
        // is loaded, and any other variant passes an empty string to settings.
        val itRuntimeSet1 = AdmonSdk.instance.admonConfig.getRuntime("admon_force_close_inter_set1")
        val itRuntimeSet2 = AdmonSdk.instance.admonConfig.getRuntime("admon_force_close_inter_set2")
        val itExperimentVariant = AdmonSdk.instance.admonConfig.getExperimentVariant("admon_inter_force_close")

        // For example, variant 2 with both sets valid loads set2, and variant 0 loads "". If
        // either set is invalid, loadItRuntime is never called and itRuntimeEnabled stays false.
        val itRuntimeValue = if(AdUtils.isValidString(itRuntimeSet1) && AdUtils.isValidString(itRuntimeSet2)) {
            when(itExperimentVariant) {
                1 -> itRuntimeSet1
                2 -> itRuntimeSet2
                else -> ""
            }.also {
                itRuntimeEnabled = settings.loadItRuntime(it)
            }
        } else ""

        val rvRuntimeSet1 = AdmonSdk.instance.admonConfig.getRuntime("admon_force_close_w2e_set1")
        val rvRuntimeSet2 = AdmonSdk.instance.admonConfig.getRuntime("admon_force_close_w2e_set2")
        val rvRuntimeValue = if(AdUtils.isValidString(rvRuntimeSet1)
            && AdUtils.isValidString(rvRuntimeSet2)) {
            val rvExperimentVariant = AdmonSdk.instance.admonConfig
                .getExperimentVariant("admon_w2e_force_close")

            when(rvExperimentVariant) {
                1 -> rvRuntimeSet1
                2 -> rvRuntimeSet2
                else -> ""
            }.also {
                rvRuntimeEnabled = settings.loadRvRuntime(it)
            }
        } else ""

        val midItRuntimeSet1 = AdmonSdk.instance.admonConfig.getRuntime("admon_force_close_inter_mid_set1")
        val midItRuntimeSet2 = AdmonSdk.instance.admonConfig.getRuntime("admon_force_close_inter_mid_set2")
        val midItRuntimeValue = if(AdUtils.isValidString(midItRuntimeSet1)
            && AdUtils.isValidString(midItRuntimeSet2)) {

            // Mid-puzzle selection is keyed by itExperimentVariant, read above for interstitials.
            when(itExperimentVariant) {
                1 -> midItRuntimeSet1
                2 -> midItRuntimeSet2
                else -> ""
            }.also {
                midItRuntimeEnabled = settings.loadMidItRuntime(it)
            }
        } else ""

        // runtimeReceived joins the three chosen strings with "&&", so an unused rewarded runtime
        // gives "a&&&&c".
        FeatureHealth.checkRuntime(
            featureName = "ForceClose",
            runtimeStatus = itRuntimeEnabled || rvRuntimeEnabled || midItRuntimeEnabled,
            runtimeReceived = "$itRuntimeValue&&$rvRuntimeValue&&$midItRuntimeValue",
            runtimeUsed = settings.toString()
        )

        return itRuntimeEnabled || rvRuntimeEnabled || midItRuntimeEnabled
    }

    fun isItEligible() = itEligible
    fun isMidItEligible() = midItEligible
    fun isEnabled() = isItEligible() || isRvEligible() || isMidItEligible()
    fun isRvEligible() = rvEligible

    // ad types: 1 interstitial, 3 rewarded, 5 mid-puzzle, 10 inactivity
    fun isNetworkEnabled(adType: Int, networkName: String) = when(adType) {
        // "all" in any letter case accepts every network; otherwise networkName must appear in
        // that type's JSON list. Type 10 is accepted without any eligibility check, and any other
        // type is refused.
        1 -> isItEligible() && (settings.itEnabledNetworks.equals("all", true)
                || networkConfig.getItEnabledNetworkFromJson().contains(networkName))
        5 -> isMidItEligible() && (settings.midItEnabledNetworks.equals("all", true)
                || networkConfig.getMidItEnabledNetworkFromJson().contains(networkName))
        3 -> isRvEligible() &&
                (settings.rvEnabledNetworks.equals("all", true)
                        || networkConfig.getRvEnabledNetworkFromJson().contains(networkName))
        10 -> true
        else -> false
    }

    /**
     * Each failed check appends a tag and a value, each ending in "@", instead of returning, so
     * all failures are reported together. For example, a disabled switch plus an excluded payer
     * gives "ad_switch@payer_flag@" and "false@<status>@".
     */
    private fun evaluateItEligibility() {
         val failureMessage = StringBuilder()
         val failureCode = StringBuilder()

        var eligible = true

        val experimentVariant = AdmonSdk.instance.admonConfig
            .getExperimentVariant("admon_inter_force_close_x_button")

        // Any nonzero override variant disables this type, whatever the other settings are.
        if (experimentVariant != 0) {
            failureMessage.append("feature_override@")
            failureCode.append(experimentVariant).append("@")
            Logger2.d("Feature:", "ForceCloseV2: force close v1 is stopped")
            eligible = false
        }

        if (!settings.itSwitch) {
            Logger2.d("Feature:", "forceCloseV1: IT switch disabled")
            failureMessage.append("ad_switch@")
            failureCode.append(settings.itSwitch).append("@")
            eligible = false
        }

        if (!FeatureEligibility.isUserPayerFlagEligible(settings.itPayerFlag)) {
            Logger2.d("Feature:", "forceCloseV1: IT payer flag${settings.itPayerFlag}: payers excluded")
            failureMessage.append("payer_flag@")
            failureCode.append(AdmonSdk.instance.applicationData.payerStatus).append("@")
            eligible = false

        }

        // Both time lists must match the bucket list's length, because pickCohortValue indexes
        // them with the bucket index.
        if(settings.itCohortBucket.size != settings.itForceCloseTime.size) {
            failureMessage.append("feature_runtime@")
            failureCode.append("${settings.itCohortBucket.size}_${settings.itForceCloseTime.size}").append("@")
            eligible = false
        }

        if(settings.itCohortBucket.size != settings.forceCloseRvInItTime.size) {
            failureMessage.append("feature_runtime@")
            failureCode.append("${settings.itCohortBucket.size}_${settings.forceCloseRvInItTime.size}").append("@")
            eligible = false
        }

        val errorMessage = failureMessage.toString()
        val errorCode = failureCode.toString()

        // Health is reported on success as well as failure, with empty reason strings when
        // eligible.
        FeatureHealth.checkEligibility("ForceCloseIT", eligible, errorMessage, errorCode)

        if (!eligible) {
            Logger2.d("Feature:", "ForceCloseV1: IT: feature disabled for user")
            return
        }

        itEligible = true
        Logger2.d("Feature:", "ForceClose: interstitial: feature enabled")
    }

    /**
     * Follows the same pattern as the interstitial check, reported as ForceCloseMP, with its own
     * override experiment.
     */
    private fun evaluateMidItEligibility()  {
        val failureMessage = StringBuilder()
        val failureCode = StringBuilder()
        var eligible = true

        val experimentVariant = AdmonSdk.instance.admonConfig
            .getExperimentVariant("admon_mid_puzzle_it")

        if (experimentVariant != 0) {
            failureMessage.append("feature_override@")
            failureCode.append(experimentVariant).append("@")
            Logger2.d("Feature:", "ForceCloseV2: force close v1 is stopped")
            eligible = false
        }

        if(!settings.midItSwitch) {
            failureMessage.append("ad_switch@")
            failureCode.append(settings.midItSwitch).append("@")
            eligible = false
        }

        if (!FeatureEligibility.isUserPayerFlagEligible(settings.midItPayerFlag)) {
            failureMessage.append("payer_flag@")
            failureCode.append(AdmonSdk.instance.applicationData.payerStatus).append("@")

            eligible = false
        }

        if(settings.midItCohortBucket.size != settings.midItForceCloseTime.size) {
            failureMessage.append("feature_runtime@")
            failureCode.append("${settings.midItCohortBucket.size}_${settings.midItForceCloseTime.size}")
                .append("@")
            eligible = false
        }

        if(settings.midItCohortBucket.size != settings.forceCloseRvInMidItTime.size) {
            failureMessage.append("feature_runtime@")
            failureCode.append(
                "${settings.midItCohortBucket.size}_${settings.forceCloseRvInMidItTime.size}")
                .append("@")
            eligible = false
        }

        FeatureHealth.checkEligibility(
            featureName = "ForceCloseMP",
            eligible = eligible,
            eligibilityReason = failureMessage.toString(),
            eligibilityReasonValue = failureCode.toString())

        if(!eligible) return

        midItEligible = true
        Logger2.d("Feature:", "ForceClose: midPuzzleAds: feature enabled")
    }

    /**
     * The rewarded type has a single time table, so only one length check is needed.
     */
    private fun evaluateRvEligibility() {
        val failureMessage = StringBuilder()
        val failureCode = StringBuilder()
        var eligible = true
        val experimentVariant = AdmonSdk.instance.admonConfig
            .getExperimentVariant("admon_w2e_force_close_x_button")

        if (experimentVariant != 0) {
            failureMessage.append("feature_override@")
            failureCode.append(experimentVariant).append("@")
            Logger2.d("Feature:", "ForceCloseV2: force close v1 is stopped")
            eligible = false
        }

        if (!settings.rvSwitch) {
            Logger2.d("Feature:", "forceCloseV1: RV switch disabled")
            failureMessage.append("ad_switch@")
            failureCode.append(settings.rvSwitch).append("@")
            eligible = false
        }

        if (!FeatureEligibility.isUserPayerFlagEligible(settings.rvPayerFlag)) {
            Logger2.d("Feature:", "forceCloseV1: RV payer flag${settings.itPayerFlag}: payers excluded")
            failureMessage.append("payer_flag@")
            failureCode.append(AdmonSdk.instance.applicationData.payerStatus).append("@")
            eligible = false
        }

        if(settings.rvCohortBucket.size != settings.rvForceCloseTime.size) {
            failureMessage.append("feature_runtime@")
            failureCode.append("${settings.rvCohortBucket.size}_${settings.rvForceCloseTime.size}")
                .append("@")
            eligible = false
        }

        val error = failureMessage.toString()
        val errorCode = failureCode.toString()

        FeatureHealth.checkEligibility("ForceCloseRV", eligible, error, errorCode)

        if (!eligible) {
            Logger2.d("Feature:", "ForceCloseV1: RV: feature disabled for user")
            return
        }

        rvEligible = true
        Logger2.d("Feature:", "ForceClose: video: feature enabled")
    }

    fun onUserRewarded() {
        // Returns early only when the app is not paused and no type is eligible. Otherwise the
        // grant is recorded, and the ad still closes only if the timer has already fired.
        if(!AdmonSdk.instance.applicationData.appPause && !isEnabled()) return
        grantApproved = true
        closeAdIfEligible()
    }

    fun onAdClicked() {
        if(!isEnabled()) return
        adClicked = true
    }

    fun onAdDisplayed(adType: Int, networkName: String, gamePlacement: Int, adUnit: AdUnitData? = null) {
        // Cancelling first keeps timers from a previous ad from closing this one.
        resetJobs()
        // On iOS, networks on the hardcoded list are skipped, compared by lowercase sanitized
        // name.
        if(AdUtils.isIOS && AdNetworkConfig.FORCE_CLOSE_IOS_NETWORKS_HARDCODED_OFF
                .contains(AdUtils.sanitizeData(networkName.lowercase(Locale.ROOT)))) {
            Logger2.d("Feature:", "ForceClose: networks is hardcoded off for force close $networkName")
            return
        }

        val eligible = isEligible(adType, networkName, gamePlacement, adUnit)

        if(!eligible) {
            return
        }

        // Used only in the log: type 1 is labelled IT and every other type is labelled RV.
        val adTypeName = when (adType) {
            1 -> "IT"
            else -> "RV"
        }

        Logger2.d("Feature:", "ForceClose: Ad eligible for force close")

        Logger2.d("Feature:", "ForceCloseV1:$adTypeName ad display started")
        adDisplayTimestamp = AdUtils.currentTimestamp

        val isRvInRv = (gamePlacement == 3 && adType == 3)

        // a rewarded ad in a rewarded placement only counts as granted after a delay
        if(isRvInRv) {
            // Worked case with a 10 s close time: at 10 s forceCloseTimeReached is set but
            // grantApproved is false, so the ad stays; at 15 s this job grants and closes it. With
            // a 20 s close time, the grant at 15 s does nothing and the close happens at 20 s.
            grantApprovedJob = TaskScheduler.scheduleTask(
                runnable = {
                    grantApproved = true
                    closeAdIfEligible()
                },
                delayMs = 15_000L,
                onError = { logGrantApprovedError(it) }
            )
        } else {
            grantApproved = true
        }

        // resolveForceCloseTime branches on adType directly and never reads this flag.
        val isAdClosedOnInactivity = (adType == 10)

        val isRvInIt = (gamePlacement == 3
                && adType == 1)
        val isRvInMidIt = (gamePlacement == 3
                && adType == 5)

        forceCloseTime = resolveForceCloseTime(
            gamePlacement,
            adType,
            isRvInIt,
            isRvInMidIt,
            isAdClosedOnInactivity)

        // The grant job scheduled above keeps running even when no close time applies.
        if(forceCloseTime == -1) {
            Logger2.d("Feature:", "ForceClose this gamePlacement is not eligible for ForceClose")
            return
        }

        Logger2.d("Feature:", "ForceClose: closing ad in $forceCloseTime seconds")

        // Seconds are converted to milliseconds, so a time of 8 schedules the job after 8000 ms.
        forceCloseJob = TaskScheduler.scheduleTask(
            runnable = {
                forceCloseTimeReached = true
                closeAdIfEligible()
            },
            delayMs = forceCloseTime * 1000L,
            onError = { logForceCloseError(it) })
    }

    private fun isEligible(
        adType: Int,
        networkName: String,
        gamePlacement: Int,
        adUnit: AdUnitData? = null
    ): Boolean {
        // Recorded before any check, so trackForceCloseAttempt sees this ad unit even when the ad
        // is found ineligible.
        currentAdUnit = adUnit

        val isRvInIt = (gamePlacement == 3
                && adType == 1)

        // A rewarded placement showing an interstitial needs its own setting on top of
        // interstitial eligibility.
        if(isRvInIt && !settings.forceCloseRvInIt) {
            return false
        }

        val isRvInMidIt = (gamePlacement == 3
                && adType == 5)

        // A rewarded placement showing a mid-puzzle ad is gated by showRvAsMidPuzzleAd.
        if(isRvInMidIt && !settings.showRvAsMidPuzzleAd) {
            return false
        }

        return isNetworkEnabled(adType, networkName)
    }

    fun onAppResume() {
        // forceClosedAd and currentAdUnit are left alone here; only onAdHidden clears them.
        resetState()
        resetJobs()
    }

    fun onAdHidden() {
        forceClosedAd = false
        currentAdUnit = null
    }

    /**
     * Each chosen value stays 0 for types that are not eligible.
     */
    private fun applyCohortTimings() {
        if(isItEligible()) {
            itForceCloseTime = pickCohortValue(settings.itCohortBucket, settings.itForceCloseTime)
            itForceCloseTimeRv = pickCohortValue(
                settings.itCohortBucket, settings.forceCloseRvInItTime
            )
        }

        if(isRvEligible()) {
            rvForceCloseTime = pickCohortValue(settings.rvCohortBucket, settings.rvForceCloseTime)
        }

        if(isMidItEligible()) {
            midItForceCloseTime = pickCohortValue(
                settings.midItCohortBucket, settings.midItForceCloseTime
            )
            midItForceCloseTimeRv = pickCohortValue(
                settings.midItCohortBucket, settings.forceCloseRvInMidItTime
            )
        }
    }

    /**
     * The index from getCohortBucketIndex on the tiers selects the matching value, and toInt
     * truncates it, so 7.9 becomes 7.
     */
    private fun pickCohortValue(tiers: List<Int>, values: List<Number>): Int =
        values[FeatureEligibility.getCohortBucketIndex(tiers)].toInt()

    private fun resetState() {
        adClicked = false
        forceCloseTimeReached = false
        grantApproved = false
    }

    private fun resetJobs() {
        // Only active jobs are cancelled, but both references are dropped either way.
        grantApprovedJob?.takeIf { it.isActive }?.cancel()
        forceCloseJob?.takeIf { it.isActive }?.cancel()
        grantApprovedJob = null
        forceCloseJob = null
    }

    private fun closeAdIfEligible() {
        Logger2.d("Feature:","ForceClose: closing current ad isAdClicked - $adClicked" +
                " isAppPause - ${AdmonSdk.instance.applicationData.appPause}" +
                " grantApproved - $grantApproved" +
                " onForceCloseTimeReached - $forceCloseTimeReached")
        // All four conditions must hold. On non-Android platforms the appPause condition is
        // treated as met.
        val shouldClose = !adClicked
                && (!AdUtils.isAndroid || AdmonSdk.instance.applicationData.appPause)
                && grantApproved
                && forceCloseTimeReached

        if(!shouldClose) {
            return
        }

        val adDisplayed = "${AdUtils.currentTimestamp - adDisplayTimestamp}s"

        Logger2.d("Feature:", "ForceClose: ad force closed at $adDisplayed")

        // Both flags are cleared afterwards, so a later reward or timer callback cannot close the
        // ad again.
        AdmonSdk.instance.featureController.featurePlatform.forceCloseAd()

        // Stays true until onAdHidden, and didForceCloseAd reports it.
        forceClosedAd = true
        grantApproved = false
        forceCloseTimeReached = false
    }

    fun didForceCloseAd(): Boolean {
        return forceClosedAd
    }

    private fun logForceCloseError(e: Exception) {
        Logger2.e("Feature:", "Could not schedule force close of ad", e)
    }

    private fun logGrantApprovedError(e: Exception) {
        Logger2.e("Feature:", "Could not schedule grant approved from force close", e)
    }

    private fun resolveForceCloseTime(
        gamePlacement: Int,
        adType: Int,
        isRvInIt: Boolean,
        isRvInMidIt: Boolean,
        isAdClosedOnInactivity: Boolean): Int {

        // For example, type 1 in placement 3 uses itForceCloseTimeRv, and any other placement uses
        // itForceCloseTime.
        return when {
            adType == 1 -> {
                if(isRvInIt) itForceCloseTimeRv else itForceCloseTime
            }
            adType == 3 -> {
                rvForceCloseTime
            }
            adType == 5 -> {
                // -1 as the rewarded-in-mid-puzzle time falls back to the plain mid-puzzle time.
                if(isRvInMidIt && midItForceCloseTimeRv != -1) {
                    midItForceCloseTimeRv
                } else {
                    midItForceCloseTime
                }
            }
            adType == 10 -> {
                // The inactivity close time comes from the ads-on-inactivity feature for this
                // placement.
                val adsOnInactivity = AdmonSdk.instance.featureController.adsOnInactivity
                        adsOnInactivity.getForceCloseTime(gamePlacement)
            }
            else -> -1
        }
    }

    fun trackForceCloseAttempt() {
        try {
            // Null when no ad has been displayed since the last onAdHidden.
            if (currentAdUnit == null) {
                Logger2.e("Feature:", "forceClose: trackForceCloseAttempt: adUnit is null, skipping tracking")
                return
            }

            // The last field joins the ad unit id, network placement and name with "@".
            AdmonSdk.instance.mediation.track(
                "ad_tracking_max",
                AdUtils.getNameForGamePlacement(currentAdUnit!!.gamePlacement),
                "attempt",
                AdmonSdk.instance.applicationData.screen,
                "0",
                currentAdUnit!!.loadedNetwork,
                "${currentAdUnit!!.adUnitId}@${currentAdUnit!!.networkPlacement}@${currentAdUnit!!.name}"
            )
        }catch (e: Exception){
            // Exceptions are logged and not rethrown, so tracking failures never reach the caller.
            Logger2.e("Feature:", "forceClose: trackForceCloseAttempt: exception occurred: $e")
        }

    }
}

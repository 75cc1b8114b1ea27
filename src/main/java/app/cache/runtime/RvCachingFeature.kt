/*
 * Picks one of two platform-specific runtime strings from the mediation config by experiment
 * variant, parses it with RvCachingRuntime, and then gates the feature on a calendar-day
 * eligibility check. initialize must run loadRuntime before updateEligibility, because the check
 * reads eligibleDiff, which stays 0 until a parse succeeds. Both steps report their outcome to
 * FeatureHealth. isFeatureEnabled becomes true only when both pass.
 */
package app.cache.runtime

import feature.FeatureModule
import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.Logger2

class RvCachingFeature : FeatureModule {
    private val runtimeConfig = RvCachingRuntime()
    var isFeatureEnabled = false
        private set

    override suspend fun initialize() {
        Logger2.d("Feature:", "RVCaching: initialize")
        // A failed parse stops here, so eligibility is never checked and the feature stays
        // disabled.
        if (!loadRuntime()) return

        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val runtimeKey = when (AdUtils.isAndroid()) {
            true -> "arvc_var1"
            false -> "arvc_var1_ios"
        }

        val runtimeKey2 = when (AdUtils.isAndroid()) {
            true -> "arvc_var2"
            false -> "arvc_var2_ios"
        }

        val runData1 = AdmonMediation.instance.admonConfig.getRuntime(runtimeKey)
        val runData2 = AdmonMediation.instance.admonConfig.getRuntime(runtimeKey2)

        // Both strings must be valid even though only one is used. Failing here returns before
        // FeatureHealth is told anything.
        if (!AdUtils.isValidString(runData1) || !AdUtils.isValidString(runData2)) return false

        val experimentVariant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_w2e_caching")
        // Any variant other than 1 or 2 gives an empty string, which splits into a single field,
        // so the parse returns false.
        val runtimeData = when (experimentVariant) {
            1 -> runData1
            2 -> runData2
            else -> ""
        }

        // load runtime here
        val loaded = runtimeConfig.loadRuntime(runtimeData)
        FeatureHealth.checkRuntime(
            "RVCaching",
            loaded,
            runtimeData,
            runtimeConfig.toString(),
        )
        return loaded
    }

    override suspend fun updateEligibility() {
        Logger2.d("Feature:", "RVCaching: updateEligibility")

        var eligible = true
        val failedReasons = StringBuilder()
        val failedValues = StringBuilder()

        // Each failed check appends a reason to failedReasons and its value to failedValues, each
        // ending in "@", e.g. "calendar_day@" and "3@".
        if (!FeatureEligibility.isUserCalendarDayEligible(runtimeConfig.eligibleDiff)) {
            eligible = false
            failedReasons.append("calendar_day@")
            failedValues.append(AdmonMediation.instance.applicationData.calendarDay)
            failedValues.append("@")
        }

        // This is reported on success too, with empty reason and value strings.
        FeatureHealth.checkEligibility(
            "RVCaching",
            eligible,
            failedReasons.toString(),
            failedValues.toString()
        )

        if (!eligible) return

        isFeatureEnabled = true
        Logger2.d("Feature:", "RVCaching: feature enabled")
    }

    /**
     * This stays false until a parse sets the first field to 1.
     */
    fun getRvReloadSwitch() = runtimeConfig.rvReload == 1
    fun getItInclusionSwitch(): List<Int> = runtimeConfig.itInclusionSwitch
}

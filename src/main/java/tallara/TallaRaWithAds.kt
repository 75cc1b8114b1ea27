/*
 * Feature module that loads the config for the experiment variant, decides by install day which of
 * three flows the user qualifies for, and adds their tile lists to session data. initialize sets
 * totalPuzzleClears from last-week clear history before calling loadRuntime, because the config's
 * parsing depends on it. Only on the first session of the day with a loaded runtime does it
 * compute eligibility and send a tracking event. getSessionData relies on the flags that
 * initialize leaves behind.
 */
package tallara

import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.Logger2
import `in`.mellavo.admon.util.tracking.TrackingManager
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import feature.FeatureModule

class TallaRaWithAds : FeatureModule {

    /**
     * Every eligibility flag requires this to be true.
     */
    var runtimeLoaded = false
    /**
     * Becomes true for any non-zero variant, even if parsing later fails.
     */
    var experimentEnabled = false

    /**
     * These stay false unless updateEligibility runs.
     */
    var gateEligible = false
    var doubleEligible = false
    var autoTriggerEligible = false

    val config = TallaRaConfig()

    override suspend fun initialize() {

        Logger2.d("Feature:", "tallaRa: initialize")

        val to = AdUtils.getDMinusNthDayMidnightTimestamp(1L)
        val from = AdUtils.getDMinusNthDayMidnightTimestamp(7L)
        val illustrationClearData = AdmonMediation.getInstance().featureController.historicalClient
            .getPuzzleClearDetailsLastNDays(from, to, "main")

        config.totalPuzzleClears = illustrationClearData.first.toLong()
        runtimeLoaded = loadRuntime()

        // Outside the first session of the day, this method leaves the flags at their current
        // values and sends no event.
        if (AdmonMediation.getInstance().applicationData.firstSessionOfTheDay && runtimeLoaded) {
            updateEligibility()

            // The clear rate is rounded to two decimals: 6.6666 gives rint(666.66) = 667, so 6.67,
            // sent as "6.67@2" with bucket 2.
            TrackingManager.getInstance().track(
                "ad_tracking_max",
                "word_master",
                "eligibility",
                config.gateTileNumbers.joinToString("@"),
                config.doubleTileNumbers.joinToString("@"),
                "${Math.rint(config.clearsPerDauDays * 100) / 100}@${config.clearBucket}",
                config.autoTriggerTileNumbers.joinToString("@")
            )
        }
    }

    override fun loadRuntime(): Boolean {

        val runtimeExperimentValue = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_word_master")
        // Variant 0 is control: nothing is parsed and runtimeLoaded ends up false.
        if (runtimeExperimentValue == 0) {
            Logger2.d("Feature:", "tallaRa: Feature in control")
            return false
        } else {
            experimentEnabled = true
        }

        val configName = when (runtimeExperimentValue) {
            1 -> "admon_word_master_var1"
            2 -> "admon_word_master_var2"
            else -> ""
        }

        val runtime = AdmonMediation.getInstance().admonConfig.getRuntime(configName)

        val runtimeValid = config.loadRuntimes(runtime)

        // Reports validity together with the raw runtime and the parsed values.
        FeatureHealth.checkRuntime("TallaRaWithAds", runtimeValid, runtime, config.toString())
        return runtimeValid
    }

    override suspend fun updateEligibility() {

        val failedReason = StringBuilder()
        val failedValues = StringBuilder()

        val nthDayInstallation = AdmonMediation.getInstance().applicationData.calendarDay
        // A min diff of 3 makes day 2 ineligible and day 3 eligible.
        gateEligible = runtimeLoaded && config.gateLogicMinDiff != -1 && nthDayInstallation >= config.gateLogicMinDiff
        doubleEligible = runtimeLoaded && config.doubleLogicMinDiff != -1 && nthDayInstallation >= config.doubleLogicMinDiff
        autoTriggerEligible = runtimeLoaded && config.autoTriggerLogicMinDiff != -1 && nthDayInstallation >= config.autoTriggerLogicMinDiff

        // A failure reason is recorded only when all three flows fail.
        if (!gateEligible && !doubleEligible && !autoTriggerEligible) {
            failedReason.append("not_eligible_any_flow")
            failedValues.append(false)
        }
        FeatureHealth.checkEligibility(
            "TallaRaWithAds",
            gateEligible || doubleEligible || autoTriggerEligible,
            failedReason.toString(),
            failedValues.toString()
        )
    }

    fun getSessionData(data: JsonObject): JsonObject {
        if (AdmonMediation.getInstance().applicationData.firstSessionOfTheDay) {
            try {
                // Control users still get an entry, as an empty object.
                val featureData = if (!experimentEnabled) {
                    buildJsonObject { }
                } else {

                    buildJsonObject {
                        // Each key appears only for an eligible flow, and its array is sorted.
                        if (gateEligible) {
                            put("gtn", JsonArray(config.gateTileNumbers.map { JsonPrimitive(
                                it
                            ) }))
                        }

                        if (doubleEligible) {
                            put("drtn", JsonArray(config.doubleTileNumbers.map { JsonPrimitive(
                                it
                            ) }))
                        }

                        if (autoTriggerEligible) {
                            put("attn", JsonArray(config.autoTriggerTileNumbers.map { JsonPrimitive(
                                it
                            ) }))
                        }
                    }
                }

                // Copying leaves the caller's object as is, and an existing tallaRaWithAds
                // entry is replaced.
                val mutableMap = data.toMutableMap()
                mutableMap["tallaRaWithAds"] = featureData
                return JsonObject(mutableMap)

            } catch (e: Exception) {
                // After logging, control falls through to return the caller's data unchanged.
                Logger2.e("Feature:", "tallaRa: error in sending session data", e)
            }
        }
        // Sessions other than the first of the day also get the data unchanged.
        return data
    }
}

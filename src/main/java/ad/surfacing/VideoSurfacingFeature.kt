/*
 * A feature module that picks a surfacing runtime string by platform, LAT status and experiment
 * variant, then parses it with RuntimeParser. initialize enables the feature only when that load
 * succeeds. Once the feature is enabled, the parsed values are added under "asv" to the outgoing
 * session JSON.
 */
package ad.surfacing

import feature.FeatureModule
import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.GameConfig
import app.net2.Logger2
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class VideoSurfacingFeature : FeatureModule {
    private val runtimeParser = RuntimeParser()
    var isFeatureEnabled = false
        private set

    override suspend fun initialize() {
        Logger2.d("Feature:", "AdSurfacing: Video: initialize")
        // If the runtime load fails, updateEligibility is skipped and isFeatureEnabled stays
        // false, so getSessionData passes data through unchanged.
        if(!loadRuntime()) return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val runtimeData1: String
        val runtimeData2: String
        // The iOS LAT split applies only when the config value is "1". Every other platform or
        // config uses the generic keys.
        if (AdUtils.isIOS() && GameConfig.adInfraVideoLat() == "1"
        ) {
            if (AdmonMediation.getInstance().admonConfig.isLatUser()) {
                runtimeData1 = AdmonMediation.getInstance().admonConfig.getRuntime("w2e_surfacing_var1_ios_lat")
                runtimeData2 = AdmonMediation.getInstance().admonConfig.getRuntime("w2e_surfacing_var2_ios_lat")
            } else {
                runtimeData1 = AdmonMediation.getInstance().admonConfig.getRuntime("w2e_surfacing_var1_ios_non_lat")
                runtimeData2 = AdmonMediation.getInstance().admonConfig.getRuntime("w2e_surfacing_var2_ios_non_lat")
            }
        } else {
            runtimeData1 = AdmonMediation.getInstance().admonConfig.getRuntime("w2e_surfacing_var1")
            runtimeData2 = AdmonMediation.getInstance().admonConfig.getRuntime("w2e_surfacing_var2")
        }
        // Both variant strings have to be valid, even though only one of them is used.
        if(!AdUtils.isValidString(runtimeData1) || !AdUtils.isValidString(runtimeData2)) return false
        var runtimeData = ""
        // Variant 1 or 2 selects a string. Any other variant passes the unchanged initial value to
        // the parser, whose validity check then decides the result.
        when(AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_w2e_surfacing")) {
            1 -> runtimeData = runtimeData1
            2 -> runtimeData = runtimeData2
            else -> {}
        }
        val runtimeEligibility = runtimeParser.loadRuntime(runtimeData)
        // Health reporting gets the parse result, the raw string and the parsed map as text.
        FeatureHealth.checkRuntime("AdSurfacing_RV", runtimeEligibility, runtimeData, runtimeParser.toString())
        return runtimeEligibility
    }

    override suspend fun updateEligibility() {
        Logger2.d("Feature:", "AdSurfacing: Video: updateEligibility")
        // No further conditions are checked here, so eligibility is reported as true and the
        // feature is enabled on every call.
        FeatureHealth.checkEligibility("AdSurfacing_RV", true, "", "")
        isFeatureEnabled = true
        Logger2.d("Feature:", "AdSurfacing: Video: feature enabled")
    }

    fun getSessionData(data: JsonObject): JsonObject {
        if(!isFeatureEnabled) return data
        try {
            val runtimeJson = buildJsonObject {
                runtimeParser.runtimeMap.forEach { (key, value) ->
                    put(key, JsonPrimitive(value))
                }
            }
            // The map is a copy, so the caller's JsonObject is not modified. Any existing "asv"
            // entry is replaced, and every runtime value is sent as a JSON string.
            val sessionData = data.toMutableMap()
            sessionData["asv"] = runtimeJson
            return JsonObject(sessionData)
        } catch (e: Exception) {
            Logger2.e("Feature:", "AdSurfacing: Interstitial: error in sending session data", e)
        }
        // After an exception, the input is returned as it was.
        return data
    }
}

package sessionstore

import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.Logger2
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Interstitial ad surfacing, as BannerSurfacingFeature does for banners: the puzzle from which
 * the game surfaces interstitials (runtime "inter_surfacing_var1", experiment
 * "admon_inter_surfacing"), handed to the game as "asi" {"isp": start puzzle} in the session data.
 */
class SessionDataStore {
    private var enabled = false
    private var interstitialStartPuzzle = -1

    fun getSessionData(data: JsonObject): JsonObject {
        if (!enabled) return data
        val finalData = data.toMutableMap()
        finalData["asi"] = buildJsonObject { put("isp", JsonPrimitive(interstitialStartPuzzle)) }
        return JsonObject(finalData)
    }

    suspend fun initialize() {
        Logger2.d("Feature:", "AdSurfacing: Interstitial: initialize")
        val runtimeValue = AdmonMediation.instance.admonConfig.getRuntime("inter_surfacing_var1")
        if (!AdUtils.isValidString(runtimeValue)) return
        if (AdmonMediation.instance.admonConfig.getExperimentVariant("admon_inter_surfacing") == 0) return
        val startPuzzle = runtimeValue.toIntOrNull()
        FeatureHealth.checkRuntime("AdSurfacing_IT", startPuzzle != null, runtimeValue, startPuzzle.toString())
        if (startPuzzle == null) return
        interstitialStartPuzzle = startPuzzle
        FeatureHealth.checkEligibility("AdSurfacing_IT", true, "", "")
        enabled = true
    }
}

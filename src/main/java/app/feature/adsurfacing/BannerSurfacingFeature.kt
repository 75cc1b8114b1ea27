/*
 * Gates a banner-surfacing feature and, once it is enabled, adds its start-puzzle value to session
 * JSON. initialize runs loadRuntime first and calls updateEligibility only when that returns true.
 * So enabled becomes true only after three things hold: the runtime string is valid, the
 * experiment variant is nonzero, and the integer parse succeeds. getSessionData depends on the
 * enabled flag and runtimeValues that initialize sets, and it returns its input unchanged until
 * then.
 */
package app.feature.adsurfacing

import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.Logger2
import feature.FeatureModule
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class BannerSurfacingFeature : FeatureModule {
    private var enabled: Boolean = false

    private val runtimeValues = BannerRuntimeValues()
    fun getSessionData(data: JsonObject): JsonObject {
        if (enabled) {
            try {
                val bannerSessionData = buildJsonObject {
                    put(
                        "bsp", JsonPrimitive(
                            runtimeValues.bannerStartPuzzle
                        )
                    )
                }
                // Copies the incoming entries so the input object stays unchanged, and overwrites
                // any existing "asb" key; with bannerStartPuzzle 5, {"x":1} becomes
                // {"x":1,"asb":{"bsp":5}}.
                val finalData = data.toMutableMap()
                finalData["asb"] = bannerSessionData
                return JsonObject(finalData)
            } catch (e: Exception) {
                Logger2.e("Feature:", "AdSurfacing: Banner: error in sending session data", e)
            }
        }
        return data
    }

    override suspend fun initialize() {
        Logger2.d("Feature:", "AdSurfacing: Banner: initialize")
        val isRuntimeValid = loadRuntime()
        if (!isRuntimeValid) return
        updateEligibility()
    }

    fun isFeatureEnabled(): Boolean {
        return enabled
    }

    /**
     * Reads the banner runtime value; fails when it is invalid or the experiment is off
     * */
    override fun loadRuntime(): Boolean {
        val runtimeValue =
            AdmonMediation.instance.admonConfig.getRuntime("banner_surfacing_var1")
        if (!AdUtils.isValidString(runtimeValue)) return false

        // Any variant other than 0 counts as on; an invalid runtime string returns false before
        // the experiment is read.
        val experimentEnabled =
            AdmonMediation.instance.admonConfig.getExperimentVariant("admon_banner_surfacing") != 0

        if (!experimentEnabled) return false

        val runtimeLoadResult = runtimeValues.loadRuntime(runtimeValue)
        // Reached only when both checks pass; the report carries the raw string next to the parsed
        // value, which is still -1 if the parse failed on first load.
        FeatureHealth.checkRuntime(
            "AdSurfacing_BN",
            runtimeLoadResult,
            runtimeValue,
            runtimeValues.toString()
        )
        return runtimeLoadResult
    }

    /**
     * Reports eligibility and enables the feature
     * */
    override suspend fun updateEligibility() {
        Logger2.d("Feature:", "AdSurfacing: Banner: updateEligibility")
        FeatureHealth.checkEligibility("AdSurfacing_BN", true, "", "")
        enabled = true
        Logger2.d("Feature:", "AdSurfacing: Banner: feature enabled")
    }

}

/*
 * Provides the no-ads pricing feature. initialize picks a runtime by experiment variant, loads it
 * into pricing and reports the outcome to FeatureHealth. Only after a successful load does
 * updateEligibility run and set eligible. getSessionData then attaches the pricing lists under
 * short keys. Because eligible starts false and is never reset, a session whose load fails or that
 * sits in control passes its data through untouched.
 */
package zentenor

import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.Logger2
import feature.FeatureModule
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class ZenteNorFeature(): FeatureModule {
    private var eligible = false
    /**
     * pricing is filled by loadRuntime and read by getSessionData, so the session data reflects
     * the last loaded runtime.
     */
    val pricing = ZenteNorConfig()

    //SESSION DATA
    fun getSessionData(data: JsonObject): JsonObject {
        // Only an eligible session gets the zenteNor block; otherwise the incoming data is
        // returned unchanged.
        if (eligible) {
            try {
                val zenteNor = buildJsonObject {
                    // napp carries positions, napd durations, napc coins, nappr prices and naps
                    // popup switches, all in the order the sort left them.
                    put("napp", JsonArray(pricing.getNoAdsPackPos().map { JsonPrimitive(it) }))
                    put("napd", JsonArray(pricing.getNoAdsPackDuration().map { JsonPrimitive(it) }))
                    put("napc", JsonArray(pricing.getNoAdsPackCoins().map { JsonPrimitive(it) }))
                    put("nappr", JsonArray(pricing.getNoAdsPackPrice().map { JsonPrimitive(it) }))
                    put("naps", JsonArray(pricing.getNoAdsPopupSwitch().map { JsonPrimitive(it) }))
                }
                // Copies the entries into a new object under the key zenteNor, replacing any
                // existing entry of that name.
                return JsonObject(data.toMutableMap().apply { put("zenteNor", zenteNor) })
            } catch (e: Exception) {
                Logger2.e("Feature:", "zenteNor: error in sending session data", e)
                return data
            }
        } else {
            return data
        }
    }

    override suspend fun initialize() {
        Logger2.d("Feature:", "zenteNor: initialize")
        // Returning here skips updateEligibility, so eligible stays false.
        if (!loadRuntime()) return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val variant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_no_ads_pricing")
        if (variant == 0) {
            Logger2.d("Feature:", "zenteNor: Feature in control")
            return false
        }
        // Variants 1 to 3 each map to their own set key. Any other nonzero variant uses an empty
        // key.
        val runtimeKey = when(variant) {
            1 -> {
                "admon_no_ads_pricing_set_1"
            }
            2 -> {
                "admon_no_ads_pricing_set_2"
            }
            3 -> {
                "admon_no_ads_pricing_set_3"
            }
            else -> {
                ""
            }
        }
        val runtime = AdmonMediation.instance.admonConfig.getRuntime(runtimeKey)
        val status = pricing.loadRuntimes(runtime)
        // The report includes the raw runtime string and the toString form of pricing, whether or
        // not parsing succeeded.
        FeatureHealth.checkRuntime("ZenteNor", status, runtime, "$pricing")
        return status
    }

    override suspend fun updateEligibility() {
        val inclusion = StringBuilder()
        val exclusion = StringBuilder()
        // Nothing is ever appended to either builder, so empty inclusion and exclusion strings are
        // reported.
        FeatureHealth.checkEligibility("ZenteNor", true, inclusion.toString(), exclusion.toString())
        eligible = true
    }
}

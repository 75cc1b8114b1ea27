/*
 * Reads a flat JSON object that maps network names to app ids, and stores each value in the
 * nullable property for that network. Each value is taken as a primitive's content. Unknown keys
 * are only logged, and any network missing from the JSON stays null.
 */
package app.adapter.config

import admon.mediation.AdmonMediation
import app.net2.Logger2
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class AppIdConfig(jsonObject: JsonObject) {

    var chartboostAppId: String? = null
    var bidMachineSourceId: String? = null
    var verveAppId: String? = null
    var unityAppId: String? = null
    var fyberAppId: String? = null
    var gamAppId: String? = null
    var vungleAppId: String? = null
    var ironSourceAppId: String? = null
    var inMobiAppId: String? = null

    init {
        try {
            for ((key, value) in jsonObject) {
                // A value that is not a primitive throws here. The catch then ends the loop, so
                // keys after it stay null while earlier ones keep their values.
                val content = value.jsonPrimitive.content
                when (key) {
                    "verve" -> verveAppId = content
                    "unity" -> unityAppId = content
                    "fyber" -> fyberAppId = content
                    "gam" -> gamAppId = content
                    "bidmachine" -> bidMachineSourceId = content
                    "chartboost" -> chartboostAppId = content
                    "vungle" -> vungleAppId = content
                    "ironsource" -> ironSourceAppId = content
                    "inmobi" -> inMobiAppId = content
                    else -> Logger2.d("Debug:",
                        "mediation log: max: customAdapter: app_id config: no matching network name found for: $key")
                }

                Logger2.d("Debug:", "mediation log: max: customAdapter: app_id config: data read for: $key is $content")
            }
        } catch (e: Exception) {
            // Parse failures are reported through the mediation config's exception logger, not
            // rethrown.
            AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: app_id config: error in parsing the config: $e"))
        }
    }
}

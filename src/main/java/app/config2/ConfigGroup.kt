/*
 * Holds one configuration group read from a JSON object: a build number, an order string and eight
 * optional StringListConfig sections, each stored under its own key in a plain and a "_dt" form.
 * parseJson sets only the fields whose keys are present and passes each section's object to
 * StringListConfig.parseJson.
 */
package app.config2

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ConfigGroup {
    /**
     * -1 means no build number, both before parsing and when "buildNum" is present but not an
     * integer; for example "abc" or 3.5 both give -1.
     */
    var buildNum: Int = -1
    var order: String? = null
    var bd: StringListConfig? = null
    var bdDt: StringListConfig? = null
    var d: StringListConfig? = null
    var dDt: StringListConfig? = null
    var pc: StringListConfig? = null
    var pcDt: StringListConfig? = null
    var ec: StringListConfig? = null
    var ecDt: StringListConfig? = null

    /**
     * Fields whose keys are absent from config keep their earlier values, so a second call layers
     * over the first instead of resetting it. If a section's value is not a JSON object, including
     * JSON null, jsonObject throws and the keys after it are not read.
     */
    fun parseJson(config: JsonObject) {
        if (config.containsKey("order")) {
            // A JSON null under "order" sets order back to null.
            order = config["order"]?.jsonPrimitive?.contentOrNull
        }
        if (config.containsKey("buildNum")) {
            buildNum = config["buildNum"]?.jsonPrimitive?.intOrNull ?: -1
        }
        if (config.containsKey("bd")) {
            // A new instance replaces any earlier one, so a section's lists are never merged
            // across calls.
            bd = StringListConfig()
            bd?.parseJson(config["bd"]?.jsonObject)
        }

        if (config.containsKey("bd_dt")) {
            bdDt = StringListConfig()
            bdDt?.parseJson(config["bd_dt"]?.jsonObject)
        }

        if (config.containsKey("d")) {
            d = StringListConfig()
            d?.parseJson(config["d"]?.jsonObject)
        }

        if (config.containsKey("d_dt")) {
            dDt = StringListConfig()
            dDt?.parseJson(config["d_dt"]?.jsonObject)
        }

        if (config.containsKey("pc")) {
            pc = StringListConfig()
            pc?.parseJson(config["pc"]?.jsonObject)
        }

        if (config.containsKey("pc_dt")) {
            pcDt = StringListConfig()
            pcDt?.parseJson(config["pc_dt"]?.jsonObject)
        }

        if (config.containsKey("ec")) {
            ec = StringListConfig()
            ec?.parseJson(config["ec"]?.jsonObject)
        }

        if (config.containsKey("ec_dt")) {
            ecDt = StringListConfig()
            ecDt?.parseJson(config["ec_dt"]?.jsonObject)
        }
    }

}

package app.config2

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * One video config variant: its order of user types, build number and ad-unit lists per user
 * type (the _dt lists are for the DT build). Absent keys keep null or -1.
 */
class BuildConfig {
    var order: String? = null
    var buildNum: Int = -1
    var bd: MutableList<String>? = null
    var bdDt: MutableList<String>? = null
    var d: MutableList<String>? = null
    var dDt: MutableList<String>? = null
    var ec: MutableList<String>? = null
    var ecDt: MutableList<String>? = null

    fun parseJson(config: JsonObject) {
        if (config.containsKey("order")) {
            this.order = config["order"]?.jsonPrimitive?.contentOrNull
        }
        if (config.containsKey("buildNum")) {
            this.buildNum = config["buildNum"]?.jsonPrimitive?.intOrNull ?: -1
        }
        if (config.containsKey("bd")) this.bd = stringList(config, "bd")
        if (config.containsKey("bd_dt")) this.bdDt = stringList(config, "bd_dt")
        if (config.containsKey("d")) this.d = stringList(config, "d")
        if (config.containsKey("d_dt")) this.dDt = stringList(config, "d_dt")
        if (config.containsKey("ec")) this.ec = stringList(config, "ec")
        if (config.containsKey("ec_dt")) this.ecDt = stringList(config, "ec_dt")
    }

    // Array elements must be string primitives; a null content is rejected, as in ConfigEntry.
    private fun stringList(config: JsonObject, key: String): MutableList<String>? =
        config[key]?.jsonArray?.map { el ->
            el.jsonPrimitive.contentOrNull ?: throw IllegalArgumentException("Null value found for type: " + String::class.simpleName)
        }?.toMutableList()
}

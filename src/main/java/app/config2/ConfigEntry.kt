/*
 * Holds one configuration entry read from a JSON object: an order string, a build number and two
 * string lists. parseJson only overwrites a field when its key is present, so any missing key
 * keeps its default, which is null, or -1 for buildNum.
 */
package app.config2

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

class ConfigEntry {
    var order: String? = null
    /**
     * -1 marks an unset build number; parseJson also falls back to it when the key holds null or a
     * non-integer such as "7.5".
     */
    var buildNum: Int = -1
    var bd: MutableList<String>? = null
    var d: MutableList<String>? = null

    fun parseJson(config: JsonObject) {
        if (config.containsKey("order")) {
            this.order = config["order"]?.jsonPrimitive?.contentOrNull
        }
        if (config.containsKey("buildNum")) {
            this.buildNum =  config["buildNum"]?.jsonPrimitive?.intOrNull?:-1
        }
        // Array elements must be string primitives; a null content is rejected
        if (config.containsKey("bd")) {
            this.bd=config["bd"]?.let{ (it.jsonArray.map { el->el.jsonPrimitive.contentOrNull ?: throw IllegalArgumentException("Null value found for type: " + String::class.simpleName) }).toMutableList()}
        }
        if (config.containsKey("d")) {
            this.d=config["d"]?.let{(it.jsonArray.map { el->el.jsonPrimitive.contentOrNull ?: throw IllegalArgumentException("Null value found for type: " + String::class.simpleName) }).toMutableList()}
        }
    }
}

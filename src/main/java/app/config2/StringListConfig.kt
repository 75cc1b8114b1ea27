/*
 * Reads two optional string lists, "it" and "rvb", from a JSON object and converts each array
 * element through the private toType extension. A list is replaced only when its key is present,
 * and a bad element stops the call with an exception.
 */
package app.config2

import kotlin.reflect.KClass
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class StringListConfig {
    var it: MutableList<String?>? = null
    var rvb: MutableList<String?>? = null

    /**
     * A null object is ignored. If a key's value is not an array, jsonArray throws. Each list is
     * assigned only after its whole array has converted, so a failure in "rvb" leaves an already
     * parsed "it" in place.
     */
    fun parseJson(json: JsonObject?) {
        if (json == null) return

        if (json.containsKey("it")) {
            it = json["it"]?.jsonArray
                ?.map { element -> element.toType(String::class) }
                ?.toMutableList()
        }

        if (json.containsKey("rvb")) {
            rvb = json["rvb"]?.jsonArray
                ?.map { element -> element.toType(String::class) }
                ?.toMutableList()
        }
    }

    // Reads a primitive element as the requested type; unsupported types and null values are rejected
    private fun JsonElement.toType(type: KClass<*>): String {
        // With String::class the element's primitive content is returned as text, so numbers and
        // booleans come back as strings; for example 42 becomes "42". An object or array element
        // makes jsonPrimitive throw. A JSON null gives null from contentOrNull and reaches the
        // throw below.
        val value: String? = when (type) {
            Double::class -> jsonPrimitive.doubleOrNull as String?
            Int::class -> jsonPrimitive.intOrNull as String?
            Long::class -> jsonPrimitive.longOrNull as String?
            Float::class -> jsonPrimitive.floatOrNull as String?
            Boolean::class -> jsonPrimitive.booleanOrNull as String?
            String::class -> jsonPrimitive.contentOrNull
            JsonObject::class, JsonArray::class -> null
            else -> throw IllegalArgumentException("Unsupported type: ${String::class.simpleName}")
        }
        return value ?: throw IllegalArgumentException("Null value found for type: ${String::class.simpleName}")
    }
}

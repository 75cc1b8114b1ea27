/*
 * Holds per-user price-ceiling banner state and converts it to and from a kotlinx JsonObject whose
 * keys mostly end in PCBv2. parseJson overwrites the fields from the object, defaulting missing or
 * mistyped scalars to zero or false, and reads nested runtime data into a
 * PriceCeilingBannerRuntime that it creates on first need and reuses afterwards. toJson writes the
 * same keys back, adding the runtime object only when one exists. Errors in either direction are
 * logged rather than thrown, so a failure can leave the object or the output only partly filled.
 */
package mediation.max.feature

import app.net2.Logger2
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

private const val TAG = "Mediation: Max: Feature:"

class PriceCeilingBannerData {
    var userNumBannerImpsForTheDay = 0
    var featureEnabled = false
    var featureEligible = false
    var currentCPMCeilBucket = 0.0
    var currentCPMFloorBucket = 0.0
    var currentCPMCeil = 0.0
    var currentCPMFloor = 0.0
    /**
     * Each list holds CPM values in the order of the JSON array under the same key.
     */
    var bannerCPMPerImpressionForPCB: MutableMap<String, MutableList<Double>> =
        HashMap<String, MutableList<Double>>()
    var userBannerImpsFromEligibleDayForPCB: MutableMap<String, Int> =
        HashMap<String, Int>()
    /**
     * Stays null until a parse finds pcbv2RuntimeData; later parses update that same instance
     * instead of replacing it.
     */
    var priceCeilingBannerRuntime: PriceCeilingBannerRuntime? = null

    fun parseJson(data: JsonObject) {
        try {
            // A missing key, a JSON null or a non-boolean primitive all give false; a
            // non-primitive element makes jsonPrimitive throw, which the catch below logs.
            featureEligible = data["isUserEligibleForPCBv2"]?.jsonPrimitive?.booleanOrNull ?: false
            featureEnabled = data["hasFeatureStartedForPCBv2"]?.jsonPrimitive?.booleanOrNull ?: false

            userNumBannerImpsForTheDay = data["userNumBannerImpsForTheDay"]?.jsonPrimitive?.intOrNull ?: 0
            currentCPMCeilBucket = data["currentCPMCeilBucket"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            currentCPMFloorBucket = data["currentCPMFloorBucket"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            currentCPMCeil = data["currentCPMCeil"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            currentCPMFloor = data["currentCPMFloor"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            // A missing key yields an empty map, but a value that is not an array, or an element
            // that is not numeric, throws and skips the remaining steps; for example {"a":[1.5,2]}
            // gives a -> [1.5, 2.0].
            bannerCPMPerImpressionForPCB = data["bannerCPMPerImpressionForPCBv2"]?.jsonObject
                ?.mapValues { (key, value) ->
                    (value as? JsonArray)?.map { it.valueOrThrow<Double>() }?.toMutableList()
                        ?: throw IllegalArgumentException("Expected JsonArray for key: $key")
                }
                ?.toMutableMap() ?: HashMap()
            // Each value must parse as an Int: {"x":3} gives x -> 3, while {"x":3.5} makes
            // valueOrThrow throw.
            userBannerImpsFromEligibleDayForPCB = data["userBannerImpsFromEligibleDayForPCBv2"]?.jsonObject
                ?.mapValues { it.value.valueOrThrow<Int>() }
                ?.toMutableMap() ?: HashMap()


            // optionals
            if(data.containsKey("pcbv2RuntimeData"))
                (data["pcbv2RuntimeData"]?.jsonObject)?.let {
                    (priceCeilingBannerRuntime ?:
                                PriceCeilingBannerRuntime().also { priceCeilingBannerRuntime = it })
                    .apply { parseJson(it) }
                }

        } catch (e: Exception) {
            // Scalars assigned before a failure keep their new values, while later fields and the
            // runtime data keep their previous ones.
            Logger2.e(TAG, "PriceCeilingBanner: Could not parse price ceiling banner data from JSON", e)
        }
    }


    /**
     * The try sits inside the builder, so on a failure the returned object holds whichever keys
     * were put before the exception.
     */
    fun toJson(): JsonObject = buildJsonObject {
        try{
            val userBannerImpEligDayJSON = buildJsonObject {
                for((key,value) in userBannerImpsFromEligibleDayForPCB)
                    put(key, value)
            }
            put("userBannerImpsFromEligibleDayForPCBv2", userBannerImpEligDayJSON)

            val bannerCPMJSON = buildJsonObject {
                for ((k,v) in bannerCPMPerImpressionForPCB){
                    // Each CPM list becomes a JSON number array in list order.
                    val cpmJSONArray = buildJsonArray {
                        for(item in v)
                            add(item.toDouble())
                    }
                    put(k, cpmJSONArray)

                }
            }
            put("bannerCPMPerImpressionForPCBv2", bannerCPMJSON)

            put("isUserEligibleForPCBv2", featureEligible)
            put("hasFeatureStartedForPCBv2", featureEnabled)
            put("userNumBannerImpsForTheDay", userNumBannerImpsForTheDay)

            put("currentCPMCeilBucket", currentCPMCeilBucket)
            put("currentCPMFloorBucket", currentCPMFloorBucket)
            put("currentCPMCeil", currentCPMCeil)
            put("currentCPMFloor", currentCPMFloor)
            priceCeilingBannerRuntime?.let {
                put("pcbv2RuntimeData", it.toJson())
            }
        } catch(e:Exception){
            Logger2.e(TAG, "PriceCeilingBanner: Could not parse json data for PCB", e)
        }
    }


}

// Reads a primitive JSON value as T; throws if T is unsupported or the value is missing.
private inline fun <reified T> JsonElement.valueOrThrow(): T {
    // The when picks the kotlinx accessor matching T; JsonObject and JsonArray map to null, so
    // they end in the null-value exception rather than the unsupported-type one.
    val value: Any? = when (T::class) {
        Double::class -> jsonPrimitive.doubleOrNull
        Int::class -> jsonPrimitive.intOrNull
        Long::class -> jsonPrimitive.longOrNull
        Float::class -> jsonPrimitive.floatOrNull
        Boolean::class -> jsonPrimitive.booleanOrNull
        String::class -> jsonPrimitive.contentOrNull
        JsonObject::class, JsonArray::class -> null
        else -> throw IllegalArgumentException("Unsupported type: ${T::class.simpleName}")
    }
    // Each branch produces the type T names, so the cast matches; a primitive that does not parse,
    // such as "abc" read as Double, gives null and ends in this exception.
    return (value as T?)
        ?: throw IllegalArgumentException("Null value found for type: ${T::class.simpleName}")
}

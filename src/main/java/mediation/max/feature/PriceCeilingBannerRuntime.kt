/*
 * Holds the settings for a banner CPM ceiling and floor feature, filled either from a delimited
 * runtime string or from JSON, and written back out as JSON or a colon-joined string. loadRuntime
 * splits the string on "##" into candidate runtimes, takes the first whose variant list passes
 * FeatureEligibility.isUserVariantEligible, and parses its colon-separated fields into the
 * properties. parseJson and toJson use the same keys for every property except runtimeId, with
 * parseJson falling back to the initializer defaults for absent keys. All settings are public
 * vars, so every caller reads and writes one shared mutable state.
 */
package mediation.max.feature

import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.Logger2
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

class PriceCeilingBannerRuntime {
    /**
     * Index, in the "##"-split string, of the runtime that loadRuntime picked; -1 means none was
     * picked, and each load resets it to -1 first.
     */
    var runtimeId: Int                                                          = -1

    var eligibleDayNum: Int                                                     = 2
    var impressionBuckets: List<String>                                         = mutableListOf()
    var minBannerImpsFromEligibleDay: Map<String, Int>                          = HashMap()
    var lastNumBannerImpsForCPMCalculation: Map<String, Int>                    = HashMap()
    /**
     * Outer key is an impression bucket value and inner key maps to a list of multipliers;
     * loadRuntime always stores exactly two, while parseJson keeps however many the JSON array
     * holds.
     */
    var bannerCPMMultipliers: Map<String, Map<String, List<Double>>>            = HashMap()
    var priceFloorCPMMultipliers: Map<String, Map<String, List<Double>>>        = HashMap()
    var cpmCeilRefreshPercentage: Int                                           = 10
    var minCPMCeil: Double                                                      = 1.0
    var maxCPMFloor: Double                                                     = 0.0

    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: loadRuntime: runtimeData - $runtimeData")
        runtimeId = -1
        try {
            // For example "1_3:2:...##4:2:..." gives two candidates; fewer than two pieces, such
            // as a single runtime with no "##", rejects the whole string.
            val allRuntimes = runtimeData.split("##")
            if (allRuntimes.size < 2) {
                return false
            }

            for (runtimeIndex in allRuntimes.indices) {
                // Pieces that fail AdUtils.isValidString are skipped rather than rejected.
                if (AdUtils.isValidString(allRuntimes[runtimeIndex])) {
                    val runtimeAndPercentage = allRuntimes[runtimeIndex].split(":")
                    // Fields 0 to 9 are read and any extra fields are ignored; a short piece
                    // returns false for the whole load even if a later piece would have been
                    // eligible.
                    if (runtimeAndPercentage.size < 10) {
                        return false
                    }

                    // "1_3" becomes [1, 3]; a non-numeric part throws NumberFormatException, which
                    // the catch below turns into false.
                    val requiredVariants = runtimeAndPercentage[0].split("_").map{it.toInt()}
                    if (FeatureEligibility.isUserVariantEligible(
                            2,
                            requiredVariants
                        )) {
                        // User is eligible for the current feature. Load the runtime.
                        runtimeId                           = runtimeIndex
                        eligibleDayNum                      = runtimeAndPercentage[1].toInt()
                        impressionBuckets                   = runtimeAndPercentage[2].split("_")
                        // Layout is "key^value&key^value", so "A^5&B^10" gives {A=5, B=10}; a part
                        // without "^" throws during destructuring, and a duplicate key keeps its
                        // last value.
                        minBannerImpsFromEligibleDay        = runtimeAndPercentage[3].split("&").associate {
                            val (key, value) = it.split("^")
                            key to value.toInt()
                        }
                        lastNumBannerImpsForCPMCalculation  = runtimeAndPercentage[4].split("&").associate {
                            val (key, value) = it.split("^")
                            key to value.toInt()
                        }
                        // Layout is "bucket=key^m1_m2|key^m1_m2&bucket=...", so
                        // "low=x^1.2_0.8|y^1.5_1.0" gives {low={x=[1.2, 0.8], y=[1.5, 1.0]}};
                        // numbers after the second are dropped and fewer than two throw.
                        bannerCPMMultipliers                = runtimeAndPercentage[5].split("&").associate { outerEntry ->
                            val (impBucketValue, valueOfEntry) = outerEntry.split("=")
                            impBucketValue to valueOfEntry.split("|").associate { innerEntry ->
                                val (key, values) = innerEntry.split("^")
                                val multipliers = values.split("_").map { it.toDouble() }
                                key to listOf(multipliers[0], multipliers[1]).toMutableList()
                            }
                        }
                        // Uses the same layout and rules as bannerCPMMultipliers.
                        priceFloorCPMMultipliers            = runtimeAndPercentage[6].split("&").associate { outerEntry ->
                            val (impBucketValue, valueOfEntry) = outerEntry.split("=")
                            impBucketValue to valueOfEntry.split("|").associate { innerEntry ->
                                val (key, values) = innerEntry.split("^")
                                val multipliers = values.split("_").map { it.toDouble() }
                                key to listOf(multipliers[0], multipliers[1]).toMutableList()
                            }
                        }
                        // Fields 7 to 9 are single numbers; a value such as "10.5" in field 7
                        // fails toInt and ends the load as false.
                        cpmCeilRefreshPercentage            = runtimeAndPercentage[7].toInt()
                        minCPMCeil                          = runtimeAndPercentage[8].toDouble()
                        maxCPMFloor                         = runtimeAndPercentage[9].toDouble()

                        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: eligibleDiff $eligibleDayNum")
                        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: impressionBuckets $impressionBuckets")
                        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: minBannerImpsFromEligibleDay $minBannerImpsFromEligibleDay")
                        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: lastNumBannerImpsForCPMCalculation $lastNumBannerImpsForCPMCalculation")
                        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: bannerCPMMultipliers $bannerCPMMultipliers")
                        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: priceFloorCPMMultipliers $priceFloorCPMMultipliers")
                        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: cpmCeilRefreshPercentage $cpmCeilRefreshPercentage")
                        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: minCPMCeil $minCPMCeil")
                        Logger2.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: maxCPMFloor $maxCPMFloor")
                        // Stops at the first eligible piece, so later eligible pieces never
                        // overwrite its values.
                        break
                    }
                }
            }
        } catch (e: Exception) {
            // Any parse error ends here; fields assigned before the failing step keep their new
            // values.
            Logger2.e("Mediation: Max: Feature:", "PriceCeilingBanner: Could not parse runtime of CachingMultipleBanner", e)
            return false
        }

        // Reached with -1 when every valid piece was ineligible, in which case no field was
        // changed.
        if (runtimeId == -1) {
            return false
        }

        return true
    }

    fun parseJson(data: JsonObject) {
        // A missing key or a value that is not an integer falls back to the same default as the
        // property initializer, e.g. "eligibleDayNum": "x" yields 2.
        eligibleDayNum                      = data["eligibleDayNum"]?.jsonPrimitive?.intOrNull                  ?: 2
        cpmCeilRefreshPercentage            = data["cpmCeilRefreshPercentage"]?.jsonPrimitive?.intOrNull        ?: 10
        minCPMCeil                          = data["minCPMCeil"]?.jsonPrimitive?.doubleOrNull                   ?: 1.0
        maxCPMFloor                         = data["maxCPMFloor"]?.jsonPrimitive?.doubleOrNull                  ?: 0.0

        // Absent keys give empty collections, but a key holding the wrong JSON shape makes
        // jsonArray or jsonObject throw, and nothing here catches it, so the caller sees the
        // exception.
        impressionBuckets                   = data["impressionBuckets"]?.jsonArray
            ?.map { it.toTypedValue<String>() }?.toMutableList()                                                 ?: mutableListOf()
        minBannerImpsFromEligibleDay        = data["minBannerImpsFromEligibleDay"]?.jsonObject
            ?.mapValues { it.value.toTypedValue<Int>() }?.toMutableMap()                                         ?: HashMap()
        lastNumBannerImpsForCPMCalculation  = data["lastNumBannerImpsForCPMCalculation"]?.jsonObject
            ?.mapValues { it.value.toTypedValue<Int>() }?.toMutableMap()                                         ?: HashMap()
        // A bucket value that is not an object, or a multiplier entry that is not an array, throws
        // IllegalArgumentException naming the offending key.
        bannerCPMMultipliers                = data["bannerCPMMultipliers"]?.jsonObject
            ?.mapValues { entry ->
                (entry.value as? JsonObject)?.mapValues { innerEntry ->
                    (innerEntry.value as? JsonArray)?.map { it.toTypedValue<Double>() }?.toMutableList()
                        ?: throw IllegalArgumentException("Expected JsonArray for key: ${innerEntry.key}")
                }?.toMutableMap()
                    ?: throw IllegalArgumentException("Expected JsonObject for key: ${entry.key}")
            }?.toMutableMap()                                                                                 ?: HashMap()
        priceFloorCPMMultipliers            = data["priceFloorCPMMultipliers"]?.jsonObject
            ?.mapValues { entry ->
                (entry.value as? JsonObject)?.mapValues { innerEntry ->
                    (innerEntry.value as? JsonArray)?.map { it.toTypedValue<Double>() }?.toMutableList()
                        ?: throw IllegalArgumentException("Expected JsonArray for key: ${innerEntry.key}")
                }?.toMutableMap()
                    ?: throw IllegalArgumentException("Expected JsonObject for key: ${entry.key}")
            }?.toMutableMap()                                                                                 ?: HashMap()
    }

    /**
     * Writes the keys parseJson reads, so parseJson(toJson()) restores every setting except
     * runtimeId.
     */
    fun toJson(): JsonObject {
        return buildJsonObject {
            try {
                // Brings the default Json instance into scope so the reified encodeToJsonElement
                // calls encode the collections with it.
                with(Json) {
                    put("impressionBuckets",                  encodeToJsonElement(impressionBuckets))
                    put("minBannerImpsFromEligibleDay",       encodeToJsonElement(minBannerImpsFromEligibleDay))
                    put("lastNumBannerImpsForCPMCalculation", encodeToJsonElement(lastNumBannerImpsForCPMCalculation))
                    put("bannerCPMMultipliers",               encodeToJsonElement(bannerCPMMultipliers))
                    put("priceFloorCPMMultipliers",           encodeToJsonElement(priceFloorCPMMultipliers))
                }
                // Scalars are put after the collections, so an encoding failure above also leaves
                // them out of the returned object.
                put("eligibleDayNum", eligibleDayNum)
                put("cpmCeilRefreshPercentage", cpmCeilRefreshPercentage)
                put("minCPMCeil", minCPMCeil)
                put("maxCPMFloor", maxCPMFloor)
            } catch (e: Exception) {
                // The exception is logged and swallowed, and the object holds only the keys put
                // before the failure.
                Logger2.e("Mediation: Max: Feature:", "PriceCeilingBanner: Error while parsing data to json pcb runtimes")
            }
        }
    }

    /**
     * Starts at the day number rather than the variant list, and collections print in Kotlin's [a,
     * b] and {k=v} form, so the result does not match the layout loadRuntime parses.
     */
    override fun toString(): String {
        return "$eligibleDayNum:" +                   //0
                "$impressionBuckets:" +               //1
                "$minBannerImpsFromEligibleDay:" +    //2
                "$lastNumBannerImpsForCPMCalculation:" +
                "$bannerCPMMultipliers:" +
                "$priceFloorCPMMultipliers:" +
                "$cpmCeilRefreshPercentage:" +
                "$minCPMCeil:" +
                "$maxCPMFloor"
    }

    // Reads a JSON primitive as T; throws for unsupported types or missing values.
    private inline fun <reified T> JsonElement.toTypedValue(): T {
        // Dispatches on the reified class; JsonObject and JsonArray map to null on purpose so they
        // end in the null-value exception below.
        val value: T? = when (T::class) {
            Double::class -> jsonPrimitive.doubleOrNull as T?
            Int::class -> jsonPrimitive.intOrNull as T?
            Long::class -> jsonPrimitive.longOrNull as T?
            Float::class -> jsonPrimitive.floatOrNull as T?
            Boolean::class -> jsonPrimitive.booleanOrNull as T?
            String::class -> jsonPrimitive.contentOrNull as T?
            JsonObject::class, JsonArray::class -> null
            else -> throw IllegalArgumentException("Unsupported type: ${T::class.simpleName}")
        }
        // A primitive that cannot be read as T, such as 3.5 read as Int, gives null here and
        // throws.
        return value ?: throw IllegalArgumentException("Null value found for type: ${T::class.simpleName}")
    }
}

/*
 * Turns a stored JSON document of ad unit experiments into per-network placement data, and
 * refreshes that document from a remote runtime config. downloadAndSaveAdUnitJson fetches the
 * config in the background and saves only its "psg" object to a local file. getAdUnits then reads
 * that file, picks one variant per ad format ("bn", "it", "rv", "ao") and fills the shared
 * companion adUnits map. Reads and writes of the file through this class hold the same companion
 * mutex.
 */
package ads

import admon.mediation.AdmonMediation
import app.admon.identity.AdmonStore
import app.net2.Logger2
import app.net2.TaskScheduler
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class AdUnitLoader {

    /**
     * Returns the companion adUnits map itself, so entries from earlier calls stay until
     * overwritten. The map is keyed by network name alone, so a network present in several formats
     * keeps the data of the last one processed, in the order banner, interstitial, rewarded, app
     * open. Null comes back only when the stored file is missing, empty or unparsable.
     */
    suspend fun getAdUnits(variant: String): Map<String, AdUnitPlacementData>? {
        val readAdUnitsFromFile = readAdUnitsFromFile() ?: return null

        val bannerExperimentInfo =
            (readAdUnitsFromFile["bn"])?.let { it.jsonArray }
        // The config's experiment variant chooses the array entry, while the variant argument is
        // the user variant that entry versions are compared against.
        val bannerExperimentVariant = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_multi_mediation_banner_psg")
        storeAdUnits(bannerExperimentInfo, variant, bannerExperimentVariant)

        val interstitialInfo =
            (readAdUnitsFromFile["it"])?.let { it.jsonArray }
        val interstitialVariant = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_multi_mediation_inter_psg")
        storeAdUnits(interstitialInfo, variant, interstitialVariant)

        val rewardedInfo =
            (readAdUnitsFromFile["rv"])?.let { it.jsonArray }
        val rewardedVariant = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_multi_mediation_w2e_psg")
        storeAdUnits(rewardedInfo, variant, rewardedVariant)

        val appOpenInfo =
            (readAdUnitsFromFile["ao"])?.let { it.jsonArray }
        val appOpenVariant = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_multi_mediation_appopen_psg")
        storeAdUnits(appOpenInfo, variant, appOpenVariant)

        Logger2.d("BelvaVo:", "abInfra: final parsed adUnits are: $adUnits")
        return adUnits
    }

    /**
     * Because withLock is inline, the returns inside it leave this function directly. A missing
     * file becomes an empty string and yields null, and parse errors are logged, not thrown.
     */
    suspend fun readAdUnitsFromFile(): JsonObject? {
        return mutex.withLock {
            fun getAdUnitJsonString(): String? {
                val fileContent = AdmonStore.getFromFile("AD_UNIT_JSON_STORE.json")
                Logger2.d("BelvaVo:", "abInfra: file loaded value is: $fileContent")
                return fileContent
            }

            val jsonString = getAdUnitJsonString().orEmpty()
            try {
                if (jsonString.isNotEmpty()) {
                    return Json.decodeFromString<JsonObject>(jsonString)
                }
            } catch (ex: Exception) {
                Logger2.e("BelvaVo:", "exception in adJsonDownloader", ex)
            }

            return null
        }
    }

    /**
     * Writes one format's chosen variant into the shared adUnits map, and leaves the map untouched
     * on an empty array, a non-integer user variant or no selectable variant.
     */
    fun storeAdUnits(
        adUnitExperiment: JsonArray?,
        userVariant: String,
        locationVariant: Int
    ) {
        try {
            if (adUnitExperiment == null || adUnitExperiment.isEmpty()) return

            // An out-of-range location variant falls back to the first entry
            val locationVariantIndex = if (adUnitExperiment.size <= locationVariant) 0 else locationVariant
            val userVariantInt = userVariant.toIntOrNull() ?: return
            val selectedVariant =
                selectVariantJson(adUnitExperiment, userVariantInt, locationVariantIndex) ?: return

            // Each remaining key is a group whose value maps network names to unit objects;
            // selectVariantJson has already removed "ver".
            for (currentVariant in selectedVariant.keys) {
                val networksJson = selectedVariant[currentVariant]?.jsonObject

                // A failure inside this group is logged and ends only this group; later groups
                // still run.
                try {
                    if (networksJson == null)
                        continue

                    for (currentAdNetwork in networksJson.keys) {
                        val adObj = networksJson[currentAdNetwork]?.jsonObject
                        if (adObj == null)
                            continue
                        // A missing "d" gives an empty default unit rather than skipping the
                        // network.
                        val defaultUnit = adObj.get("d")?.let { it.jsonPrimitive }?.content ?: ""
                        val ceilUnitsMutable = mutableMapOf<Double, String>()

                        val flToParse = adObj["fl"]
                        if (flToParse != null) {
                            val flList = flToParse.jsonArray
                            for (flItem in flList) {
                                val flItemString = flItem.jsonPrimitive
                                // Each "fl" item is "unit:number", e.g. "abc:1.5" stores 1.5 ->
                                // "abc". Items without exactly one colon are dropped, and a
                                // repeated number keeps the last unit.
                                val parsedFL = flItemString.content.split(":")
                                if (parsedFL.size == 2) {
                                    try {
                                        ceilUnitsMutable[parsedFL[1].trim().toString().toDouble()] = parsedFL[0].trim().toString()
                                    } catch (ex: NumberFormatException) {
                                        Logger2.e("BelvaVo:", "exception in adJsonDownloader", ex)
                                    }
                                }
                            }
                        }

                        // Replaces any entry already stored for this network, even one from
                        // another format or group.
                        adUnits[currentAdNetwork] = AdUnitPlacementData(defaultUnit, ceilUnitsMutable)
                    }
                } catch (ex: Exception) {
                    Logger2.e("BelvaVo:", "exception in adJsonDownloader", ex)
                }
            }

        } catch (ex: Exception) {
            Logger2.e("BelvaVo:", "exception in adJsonDownloader", ex)
        }
    }

    // Uses the entry at the location variant when its version fits the user variant,
    // otherwise the "d" object of the first entry if its version fits, else its "bd" object.
    fun selectVariantJson(adUnitExperiment: JsonArray, userVariant: Int, locationVariant: Int): MutableMap<String, JsonElement>? {
        fun JsonArray.getIndexOrNull(index: Int): JsonElement? {
            return this.getOrNull(index)
        }

        fun JsonElement.getJsonVariant(): Int? {
            return try {
                this.let { it.jsonObject }.get("ver")?.let { it ->
                    it.jsonPrimitive
                }?.content?.toIntOrNull()
            } catch (_: Exception) {
                null
            }
        }

        fun JsonElement.getDefaultJsonVariant(): Int? {
            return try {
                this.jsonObject["d"]?.jsonObject?.get("ver")?.jsonPrimitive?.content?.toIntOrNull()
            } catch (_: Exception) {
                null
            }
        }

        // Example with userVariant 4 and locationVariant 1: entry 1 with "ver" "3" fits, since 3 >
        // 4 is false, and is used. With userVariant 2 it falls back, and if the first entry's "d"
        // has "ver" "5", 5 <= 2 fails, so "bd" is returned. A "ver" of 0 always fits; a missing or
        // unreadable one, or a negative index, falls back.
        val finalJsonToReturn =
            if (
                (locationVariant == 0) ||
                (adUnitExperiment.getIndexOrNull(locationVariant)?.getJsonVariant()?.let { return@let (it != 0 && it > userVariant) } != false)
            ) {
                if ((adUnitExperiment.getIndexOrNull(0)?.getDefaultJsonVariant()?.let { its -> (its == 0 || its <= userVariant) } == true)) {
                    adUnitExperiment.getIndexOrNull(0)?.let { it.jsonObject }?.get("d")?.let { it.jsonObject }
                } else {
                    adUnitExperiment.getIndexOrNull(0)?.let { it.jsonObject }?.get("bd")?.let { it.jsonObject }
                }
            } else
                adUnitExperiment.getIndexOrNull(locationVariant)?.let { it.jsonObject }

        // Dropping "ver" leaves only group keys for storeAdUnits to iterate.
        return finalJsonToReturn?.toMutableMap()?.apply { remove("ver") }
    }

    companion object {

        /**
         * Shared by every instance and never cleared here.
         */
        var adUnits: MutableMap<String, AdUnitPlacementData> = mutableMapOf()
        val mutex = Mutex()

        /**
         * Returns right after scheduling, so a getAdUnits call before the save finishes reads the
         * previous file content.
         */
        fun downloadAndSaveAdUnitJson() {
            try {
                Logger2.d("BelvaVo:", "parsing json: Downloading json")
                // The system property "admon.adunits.server" (e.g. http://127.0.0.1:PORT) points runs and tests at a local server.
                val runtimeUrl =
                    (System.getProperty("admon.adunits.server", "https://config.example") + "/core_web/runtime/<gid>/<buildType>/runtime.json").replace(
                        "<gid>",
                        AdmonMediation.getInstance().admonConfig.gameId().toString()
                    ).replace(
                        "<buildType>",
                        if (AdmonMediation.getInstance().admonConfig.testMode()) "staging" else "prod"
                    )

                // A failed download, a missing "psg" or a parse error leaves the stored file as it
                // was.
                TaskScheduler.launchDefault({
                    val jsonString = downloadJson(runtimeUrl) ?: return@launchDefault
                    try {
                        val dataToParse = Json.decodeFromString<JsonElement>(jsonString).jsonObject["psg"]
                            ?: return@launchDefault

                        Logger2.d("BelvaVo:", "parsing json: value downloaded: $dataToParse.")
                        val encodedData = Json.encodeToString(dataToParse)
                        mutex.withLock {
                            AdmonStore.saveToFile(
                                "AD_UNIT_JSON_STORE.json",
                                encodedData
                            )
                        }
                    } catch (ex: Exception) {
                        Logger2.e("BelvaVo:", "exception in adJsonDownloader", ex)
                    }
                })
            } catch (ex: Exception) {
                Logger2.e("BelvaVo:", "exception in adJsonDownloader", ex)
            }
        }

        /**
         * Opens a fresh client per call and always closes it in finally. Non-2xx statuses and
         * exceptions print a message and return null.
         */
        suspend fun downloadJson(url: String): String? {
            val client = HttpClient()
            try {
                val response = client.get(url)

                // Check if response is successful
                if (response.status.value !in 200 until 300) {
                    val errorMsg = "HTTP Error: ${response.status.value}"
                    println(errorMsg)
                    return null
                }

                // Get response body as text
                return response.bodyAsText()

            } catch (e: Exception) {
                val errorMsg = "Download failed: ${e.message}"
                println(errorMsg)
                return null
            } finally {
                client.close()
            }
        }

    }
}

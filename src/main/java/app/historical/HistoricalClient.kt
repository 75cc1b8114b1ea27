/*
 * Loads a JSON snapshot of ad CPM lists, time-keyed CPM and count maps, puzzle history lists and
 * crash pairs into the mutable properties of HistoricalClient. readFlutterJson fetches a JSON
 * string for the current game id from HistoricalFileReader, parses it into a JsonObject and hands
 * it to parseJson. parseJson reads each property through a small typed helper. A missing key
 * yields an empty collection, while a present but malformed value throws.
 */
package app.historical

import admon.mediation.AdmonMediation
import app.net2.Logger2
import app.historical.HistoricalFileReader as FeatureUpdateHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class HistoricalClient {
    /**
     * Each property starts empty and stays so until parseJson replaces it with a fresh collection;
     * nothing is appended in place.
     */
    var bannerCPMs: List<Double> = mutableListOf()
    var interstitialCPMs: List<Double> = mutableListOf()
    var rewardedVideoCPMs: List<Double> = mutableListOf()
    var appOpenCPMs: List<Double> = mutableListOf()
    var audioCPMs: List<Double> = mutableListOf()

    /**
     * Maps a time key to a pair whose first part is the Double from the JSON "first" field and
     * whose second part is the Int from "second".
     */
    var timeToCPMnImpsBN: Map<Long, Pair<Double, Int>> = HashMap()
    var timeToCPMnImpsIT: Map<Long, Pair<Double, Int>> = HashMap()
    var timeToCPMnImpsRV: Map<Long, Pair<Double, Int>> = HashMap()
    var timeToCPMnImpsAO: Map<Long, Pair<Double, Int>> = HashMap()

    /**
     * Same shape as the maps above, but the first part is also an Int.
     */
    var timeToPuzzleClearNCount: Map<Long, Pair<Int, Int>> = HashMap()
    var last100PuzzleType: List<String> = mutableListOf()
    var last100PuzzleClearTime: List<Int> = mutableListOf()
    var last100PuzzleClearInterstitialRelation: List<Int> = mutableListOf()
    var crashesPerDauData: List<Pair<Int, Int>> = mutableListOf()

    /**
     * Properties are assigned one by one, so if a helper throws partway through, the properties
     * before it already hold new data and the rest keep their previous values.
     */
    fun parseJson(data: JsonObject) {
        bannerCPMs = parseDoubles(data["bannerCPMs"])
        interstitialCPMs = parseDoubles(data["interstitialCPMs"])
        rewardedVideoCPMs = parseDoubles(data["rewardedVideoCPMs"])
        appOpenCPMs = parseDoubles(data["appOpenCPMs"])
        audioCPMs = parseDoubles(data["audioCPMs"])

        timeToCPMnImpsBN = parseTimeMap(data["timeToCPMnImpsBN"]) { it.jsonPrimitive.double }
        timeToCPMnImpsIT = parseTimeMap(data["timeToCPMnImpsIT"]) { it.jsonPrimitive.double }
        timeToCPMnImpsRV = parseTimeMap(data["timeToCPMnImpsRV"]) { it.jsonPrimitive.double }
        // The JSON key here, "timeToCPMnImpsAppOpen", differs from the property name.
        timeToCPMnImpsAO = parseTimeMap(data["timeToCPMnImpsAppOpen"]) { it.jsonPrimitive.double }

        timeToPuzzleClearNCount = parseTimeMap(data["timeToPuzzleClearNCount"]) { it.jsonPrimitive.int }
        last100PuzzleType = parseStrings(data["last100PuzzleType"])
        last100PuzzleClearTime = parseInts(data["last100PuzzleClearTime"])
        last100PuzzleClearInterstitialRelation = parseInts(data["last100PuzzleClearInterstitialRelation"])
        // Read from the JSON key "crashesDataPerDauDay".
        crashesPerDauData = parsePairs(data["crashesDataPerDauDay"])
    }

    fun readFlutterJson() {
        val jsonObject: JsonObject
        val oldHistoricClientJsonString =
            FeatureUpdateHandler.getOldHistoricClientJsonString(
                AdmonMediation.getInstance().admonConfig.gameId(),
            )
        Logger2.d("Feature:", "HistoricalClient: historic json string is: $oldHistoricClientJsonString")
        // An empty string returns before any property is touched.
        if (oldHistoricClientJsonString.isEmpty()) {
            return
        }
        // This call sits outside the try, so text that is not valid JSON, or is not an object,
        // throws out of readFlutterJson instead of being logged.
        jsonObject = Json.parseToJsonElement(oldHistoricClientJsonString).jsonObject
        Logger2.d("Feature:", "HistoricalClient: historic json parsed data: $jsonObject")
        try {
            parseJson(jsonObject)
        } catch (e: Exception) {
            Logger2.e("Feature:", "HistoricalClient: Could not parse migration json", e)
        }
    }

    private fun parseDoubles(element: JsonElement?): List<Double> =
        element?.jsonArray?.map {
            // A JSON null, or a non-numeric primitive, gives null here and aborts the whole list
            // with an exception.
            it.jsonPrimitive.doubleOrNull
                ?: throw IllegalArgumentException("Null value found for type: ${Double::class.simpleName}")
        }?.toMutableList() ?: mutableListOf()

    /**
     * Uses the same rules as parseDoubles, except that a value such as 2.5 fails intOrNull and
     * throws.
     */
    private fun parseInts(element: JsonElement?): List<Int> =
        element?.jsonArray?.map {
            it.jsonPrimitive.intOrNull
                ?: throw IllegalArgumentException("Null value found for type: ${Int::class.simpleName}")
        }?.toMutableList() ?: mutableListOf()

    private fun parseStrings(element: JsonElement?): List<String> =
        element?.jsonArray?.map {
            it.jsonPrimitive.contentOrNull
                ?: throw IllegalArgumentException("Null value found for type: ${String::class.simpleName}")
        }?.toMutableList() ?: mutableListOf()

    private fun parsePairs(element: JsonElement?): List<Pair<Int, Int>> =
        element?.jsonArray?.map {
            // Each element must itself be a two-item array, so [[3, 120], [1, 40]] becomes [(3,
            // 120), (1, 40)].
            val pairArray = it as? JsonArray ?: throw IllegalArgumentException("Expected JsonArray for pair element")
            require(pairArray.size == 2) { "Expected pair array to have exactly 2 elements" }
            val first = pairArray[0].jsonPrimitive.int
            val second = pairArray[1].jsonPrimitive.int
            first to second
        }?.toMutableList() ?: mutableListOf()

    // Reads an object of the form {"<time>": {"first": ..., "second": <int>}} into a map keyed by time.
    private fun <T> parseTimeMap(
        element: JsonElement?,
        readFirst: (JsonPrimitive) -> T,
    ): Map<Long, Pair<T, Int>> {
        // A missing key gives null here, which leads to an empty map. A value that is present but
        // not an object throws.
        val jsonObject = element?.jsonObject
        val map =
            jsonObject?.entries?.associate { (timestampKey, valueJson) ->
                val pairJson =
                    valueJson as? JsonObject
                        ?: throw IllegalArgumentException("Expected JsonObject for key: $timestampKey")

                // A JSON null in "first" makes readFirst throw, because jsonPrimitive accepts
                // JsonNull but double and int cannot parse "null".
                val firstValue =
                    pairJson["first"]?.let { first ->
                        readFirst(first.jsonPrimitive)
                    } ?: throw IllegalArgumentException("Missing 'first' field in object for key: $timestampKey")

                val secondValue =
                    pairJson["second"]?.jsonPrimitive?.int
                        ?: throw IllegalArgumentException("Missing 'second' field in object for key: $timestampKey")

                timestampKey to (firstValue to secondValue)
            } ?: return HashMap()
        // Keys are converted only after the pairs are built, so {"1700": {"first": 2.5, "second":
        // 4}} becomes {1700L: (2.5, 4)}. A non-numeric key throws NumberFormatException, and keys
        // such as "01" and "1" collapse into one entry, where the later one wins.
        return map.mapKeys { (key, _) -> key.toLong() }.toMutableMap()
    }
}

package app.data

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.FileAccess
import app.net2.Logger2
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The audio ads' per-user puzzle counters: audio ads seen on the current puzzle and the puzzles
 * still to wait before the next one. Read from a file named per game id when created, written back
 * by saveData.
 */
class AudioMediationData {

    var numAudioSeenOnAPuzzle: Int = 0
    var audioAdPuzzleGap: Int = 0

    init {
        loadData()
    }

    private fun dataFileName(): String {
        return "${AdmonMediation.instance.admonConfig.gameId()}-audioMediationData.json"
    }

    fun loadData() {
        try {
            val content = FileAccess.readFile(dataFileName())
            if (AdUtils.isValidString(content)) {
                val json = Json.parseToJsonElement(content).jsonObject
                numAudioSeenOnAPuzzle = json["numAudioSeenOnAPuzzle"]?.jsonPrimitive?.intOrNull ?: 0
                audioAdPuzzleGap = json["audioAdPuzzleGap"]?.jsonPrimitive?.intOrNull ?: 0
            }
        } catch (e: Exception) {
            Logger2.e("Data:", "AudioMediationData: Could not parse data of loadData", e)
        }
    }

    fun saveData() {
        try {
            val json = buildJsonObject {
                put("numAudioSeenOnAPuzzle", numAudioSeenOnAPuzzle)
                put("audioAdPuzzleGap", audioAdPuzzleGap)
            }
            FileAccess.writeFile(dataFileName(), json.toString())
        } catch (e: Exception) {
            Logger2.e("Data:", "AudioMediationData: Could not save data", e)
        }
    }
}

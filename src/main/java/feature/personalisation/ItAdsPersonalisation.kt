package feature.personalisation

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Personalised interstitial pacing: the cool-down and puzzle interval between interstitials that
 * AdPersonalisationFeature picks for this user ("admon_it_ads_personalisation"), handed to the
 * game in the session data. Keeps the puzzles cleared and the time since the last interstitial
 * across sessions.
 */
class ItAdsPersonalisation {
    private val config = AdPersonalisationFeature()
    private var enabled = false
    private var puzzlesSinceLastIt = 0L
    private var lastItTime = 0L

    fun initialize() {
        val runtime = AdmonMediation.instance.admonConfig.getRuntime("admon_it_ads_personalisation")
        enabled = config.loadRuntimes(runtime)
        Logger2.d("Feature:", "itAdPersonalisation: enabled - $enabled")
    }

    fun loadData(data: JsonObject) {
        puzzlesSinceLastIt = data["itPersPuzzlesSinceLastIt"]?.jsonPrimitive?.longOrNull ?: 0L
        lastItTime = data["itPersLastItTime"]?.jsonPrimitive?.longOrNull ?: 0L
    }

    fun saveData(data: MutableMap<String, Long>): Map<String, Long> {
        data["itPersPuzzlesSinceLastIt"] = puzzlesSinceLastIt
        data["itPersLastItTime"] = lastItTime
        return data
    }

    /** An interstitial was shown: the counting starts again. */
    fun resetParameters() {
        puzzlesSinceLastIt = 0
        lastItTime = AdUtils.getCurrentTimestamp()
    }

    fun onPuzzleClear(puzzleType: String) {
        puzzlesSinceLastIt++
    }

    fun getSessionData(data: JsonObject): JsonObject {
        if (!enabled) return data
        return JsonObject(data + mapOf(
            "itCoolDownTime" to JsonPrimitive(config.coolDownTime),
            "itPuzzleInterval" to JsonPrimitive(config.puzzleInterval),
            "itPuzzlesSinceLastIt" to JsonPrimitive(puzzlesSinceLastIt),
            "itTimeSinceLastIt" to JsonPrimitive(if (lastItTime == 0L) -1L else AdUtils.getCurrentTimestamp() - lastItTime)
        ))
    }
}

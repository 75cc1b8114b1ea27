package audio3

import app.net2.Logger2
import audio.mediation.AudioMediationFeature
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The audio ads' two features: surfacing (when and where an audio ad may play) and the mediated
 * layer (the CPM compare of Oblatec and EvtaVio).
 */
class AudioFeatureController {
    val audioSurfacing = AudioSurfacingFeature()
    val audioMediatedLayer = AudioMediationFeature()

    val audioSurfacingEligibility: Boolean
        get() = audioSurfacing.featureEnabled

    val audioMediatedLayerEligibility: Boolean
        get() = audioMediatedLayer.featureEnabled

    suspend fun initialize() {
        Logger2.d("Audio: Feature:", "AudioFeatureController: initialize")
        audioSurfacing.initialize()
        audioMediatedLayer.initialize()
    }

    /**
     * Adds the audio eligibility to the session data sent to the game; unchanged while surfacing
     * is off.
     */
    fun getSessionData(data: JsonObject): JsonObject {
        if (!audioSurfacingEligibility) return data
        val sessionData = data.toMutableMap()
        sessionData["audioAdsEligibility"] = JsonPrimitive(true)
        sessionData["audioAdsUIVariant"] = JsonPrimitive(audioSurfacing.audioAdsUIVariant)
        return JsonObject(sessionData)
    }
}

/*
 * Forwards app lifecycle and puzzle events to an AudioController and records audio-ad tracking
 * events through TrackingManager. initialize must run first: it sets isInitialized only when the
 * audio feature is enabled and the user has no no-ads status. Every event handler checks that flag
 * and the controller's audioAdsEligibility before acting. Elapsed time between audio ads lives in
 * the application data: updateTimeSinceLastCloseOfEligibleAds adds each finished foreground span
 * to timeSinceLastAudio, and getTimeSinceLastAudio adds the current span on top. Parsing and
 * timing failures are logged and swallowed.
 */
package audio

import admon.mediation.AdmonMediation

import app.admon.identity.AdmonStore
import app.data.AudioMediationData
import app.net2.AdUtils
import app.net2.Logger2

import audio2.AudioController

import `in`.mellavo.admon.util.tracking.TrackingManager

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

class AudioAds {

    // AudioController instance
    val audioController = AudioController()

    /**
     * Stays null until initialize passes its checks; onAppPause dereferences it only behind the
     * isInitialized guard.
     */
    var audioMediationData: AudioMediationData? = null

    var isInitialized = false

    // Tracking

    fun trackAd(c: String, o: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track("ad_tracking_audio", "audio", c, o, f, g, s)
    }

    fun trackAdWithNetwork(network: String, c: String, f: String) {
        // Category is "screen@puzzle" from the current application data, so screen "home" and
        // puzzle "12" give "home@12". The network goes in the slot after f, and the last slot is
        // left empty.
        val category = AdmonMediation.getInstance().getApplicationData().screen + "@" + AdmonMediation.getInstance().getApplicationData().puzzle
        TrackingManager.getInstance().track("ad_tracking_audio", "audio", c, category, f, network, "")
    }

    fun trackAd(p: String, c: String, o: String, f: String, g: String, s: String) {
        TrackingManager.getInstance().track("ad_tracking_audio", p, c, o, f, g, s)
    }

    fun trackAdWithNetwork(network: String, c: String, f: String, s: String) {
        val category = AdmonMediation.getInstance().getApplicationData().screen + "@" + AdmonMediation.getInstance().getApplicationData().puzzle
        TrackingManager.getInstance().track("ad_tracking_audio", "audio", c, category, f, network, s)
    }

    fun getSessionData(data: JsonObject): JsonObject {
        return audioController.getSessionData(data)
    }

    /**
     * Returns the stored accumulated time plus the time since the later of the last resume and the
     * last audio close. For example, accumulated 30000, resume 1000, close 4000 and now 10000 give
     * 10000 - 4000 + 30000 = 36000. Any exception yields 0.
     */
    fun getTimeSinceLastAudio(): Long {
        return try {
            val primitiveSettings = AdmonStore.getInstance().primitiveSettings
            val applicationData = AdmonMediation.getInstance().getApplicationData()
            val timeSinceLastAudio = applicationData.timeSinceLastAudio
            val lastResumeOrClose = Math.max(primitiveSettings.getLong("last_app_resume_time", 0L), applicationData.lastAudioCloseTimestamp)
            AdUtils.getCurrentTimestamp() - lastResumeOrClose + timeSinceLastAudio
        } catch (e: Exception) {
            Logger2.e("Audio:", "getTimeSinceLastClose, caught exception while getting time since last close for audio", e)
            0L
        }
    }

    /**
     * Either early return leaves isInitialized false, so every handler below stays a no-op.
     * Mediation data is created before the controller initializes, and the flag is set last.
     */
    suspend fun initialize(sessionStart: Boolean) {
        if (!AdmonMediation.getInstance().getAdmonConfig().featureAudioAdsEnabled()) return
        if (AdmonMediation.getInstance().getFeatureController().historicalClient.getUserNoAdsStatus()) return
        audioMediationData = AudioMediationData()
        audioController.initialize(sessionStart)
        isInitialized = true
    }

    fun onAppPause() {
        if (isInitialized && audioController.audioAdsEligibility) {
            // Mediation data is saved before the controller is told the app went to the
            // background.
            audioMediationData!!.saveData()
            audioController.handleActivityState(false)
        }
    }

    fun onAppResume() {
        if (isInitialized && audioController.audioAdsEligibility) {
            audioController.handleActivityState(true)
        }
    }

    fun onPuzzleClear() {
        if (isInitialized && audioController.audioAdsEligibility) {
            val screen = AdmonMediation.getInstance().getApplicationData().screen
            val audioTriggerScreens = AdmonMediation.getInstance().getAdmonConfig().audioTriggerScreens

            // Resets the controller params at most once, on the first trigger entry whose text
            // contains the current screen name.
            for (audioTriggerScreen in audioTriggerScreens) {
                if (audioTriggerScreen.contains(screen)) {
                    audioController.resetAudioAdsParams()
                    break
                }
            }
        }
    }

    fun onScreenChange(data: JsonObject) {
        if (isInitialized && audioController.audioAdsEligibility) {
            try {
                // A missing key gives 0 solved buckets, while a present key whose value is not an
                // integer gives -1. A non-primitive value throws and is logged below.
                val solvedBuckets =
                    if (data.containsKey("gridCellOverlapClearedUiVariant")) data["gridCellOverlapClearedUiVariant"]?.jsonPrimitive
                        ?.intOrNull ?: -1
                    else 0
                // clearedWords is -1 both when the key is missing and when its value is not an
                // integer.
                val clearedWords = if (data.containsKey("gridCellOverlapClearedUiVariantOnWords")) data["gridCellOverlapClearedUiVariantOnWords"]?.jsonPrimitive
                    ?.intOrNull ?: -1 else -1
                audioController.onScreenChange(solvedBuckets, clearedWords)
            } catch (e: Exception) {
                Logger2.e("Audio:", "Could not parse data on screen change", e)
            }
        }
    }

    fun onWordClear(data: JsonObject) {
        if (isInitialized && audioController.audioAdsEligibility) {
            try {
                // Parsed the same way as clearedWords in onScreenChange.
                val clearedWords = if (data.containsKey("gridCellOverlapClearedUiVariantOnWords")) data["gridCellOverlapClearedUiVariantOnWords"]?.jsonPrimitive
                    ?.intOrNull ?: -1 else -1
                audioController.onWordClear(clearedWords)
            } catch (e: Exception) {
                Logger2.e("Audio:", "Could not parse data on word clear", e)
            }
        }
    }


    fun setIsAudioAdCanceledByUser() {
        if (isInitialized && audioController.audioAdsEligibility) audioController.setIsAudioAdCanceledByUser()
    }

    /**
     * Builds "network.screen.puzzle", so network "X", screen "home" and puzzle "12" give
     * "X.home.12". The revenue value is sent as text in the last slot.
     */
    fun trackILRDWithNetwork(networkName: String, placementId: String, o: String, g: String, value: Double) {
        val admonMediation = AdmonMediation.getInstance()
        val screenPuzzle = networkName + "." + admonMediation.getApplicationData().screen + "." + admonMediation.getApplicationData().puzzle
        TrackingManager.getInstance().track("audio_ilrd", placementId, "audio", o, screenPuzzle, g,
            "$value")
    }


    fun updateTimeSinceLastCloseOfEligibleAds() {
        try {
            val primitiveSettings = AdmonStore.getInstance().primitiveSettings
            val applicationData = AdmonMediation.getInstance().getApplicationData()
            val lastAppResumeTime = primitiveSettings.getLong("last_app_resume_time", 0L)
            val lastAppPauseTime = primitiveSettings.getLong("last_app_pause_time", 0L)
            // Only a pause later than the resume counts. It adds the pause time minus the later of
            // the resume and the last audio close. For example, resume 1000, close 4000 and pause
            // 9000 add 5000 to timeSinceLastAudio.
            if (lastAppPauseTime - lastAppResumeTime > 0L) applicationData.setTimeSinceLastAudio(applicationData.timeSinceLastAudio + lastAppPauseTime - Math.max(lastAppResumeTime, applicationData.lastAudioCloseTimestamp))
        } catch (e: Exception) {
            Logger2.e("Audio:", "getTimeSinceLastClose, caught exception while updating time since last close for audio", e)
        }
    }
}

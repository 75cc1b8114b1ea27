package audio3

import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.Logger2
import feature.FeatureModule

/**
 * When and where audio ads may surface: the runtime "audio_surfacing_var1" or "_var2", picked by
 * the experiment "admon_audio_surfacing". The values are read through the properties below.
 */
class AudioSurfacingFeature : FeatureModule {
    private val runtime = AudioSurfacingRuntime()

    var featureEnabled: Boolean = false
        private set

    val payerFlag: List<Int> get() = runtime.payerFlag
    val lastAdsSwitch: List<Int> get() = runtime.lastAdsSwitch
    val timeLastAds: List<Int> get() = runtime.timeLastAds
    val timeFromPuzzleStart: Int get() = runtime.timeFromPuzzleStart
    val maxAudioAdsLimit: Int get() = runtime.maxAudioAdsLimit
    val audioPuzzleGap: Int get() = runtime.audioPuzzleGap
    val audioCountdownTime: Int get() = runtime.audioCountdownTime
    val audioAdsUIVariant: Int get() = runtime.audioAdsUIVariant
    val fallbackSwitch: Int get() = runtime.fallbackSwitch
    val gridCellOverlapSwitch: Int get() = runtime.gridCellOverlapSwitch
    val screenSwitch: List<Int> get() = runtime.screenSwitch
    val isSoundSwitchEnabled: Boolean get() = runtime.soundSwitch == 1
    val detailedTrackingSwitch: Int get() = runtime.detailedTrackingSwitch

    override suspend fun initialize() {
        Logger2.d("Audio: Feature:", "AudioSurfacing: initialize")
        if (!loadRuntime()) {
            return
        }
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        try {
            val runtimeString = when (AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_audio_surfacing")) {
                1 -> AdmonMediation.getInstance().admonConfig.getRuntime("audio_surfacing_var1")
                2 -> AdmonMediation.getInstance().admonConfig.getRuntime("audio_surfacing_var2")
                else -> ""
            }
            val status = AdUtils.isValidString(runtimeString) && runtime.loadRuntime(runtimeString)
            FeatureHealth.checkRuntime("AudioSurfacing", status, runtimeString, runtime.toString())
            return status
        } catch (e: Exception) {
            Logger2.e("Audio: Feature:", "AudioSurfacing: Could not get runtime or experiment for audio surfacing", e)
        }
        return false
    }

    override suspend fun updateEligibility() {
        FeatureHealth.checkEligibility("AudioSurfacing", true, "", "")
        featureEnabled = true
        Logger2.d("Audio: Feature:", "AudioSurfacing: feature enabled")
    }
}

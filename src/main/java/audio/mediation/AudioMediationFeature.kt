/*
 * Picks this feature's settings string from the AdmonMediation config by experiment variant, has
 * AudioMediationRuntime parse it, and then decides whether the feature is enabled. initialize runs
 * loadRuntime first and calls updateEligibility only when parsing succeeded, because eligibility
 * reads mediationLogicSwitch from the parsed values. Both steps report to FeatureHealth. Until a
 * load succeeds, the getters return the runtime's built-in defaults.
 */
package audio.mediation

import admon.mediation.AdmonMediation
import feature.FeatureModule
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.Logger2

class AudioMediationFeature : FeatureModule {
    /**
     * loadRuntime fills this object and every getter below reads from it.
     */
    private val runtime = AudioMediationRuntime()

    // This value is set in the updateEligibility override method
    var featureEnabled : Boolean = false
        private set

    override suspend fun initialize() {
        Logger2.d("Audio: Feature:","AudioMediatedLayer: initialize")

        // After a failed load, updateEligibility is skipped and featureEnabled stays false.
        if (!loadRuntime()) {
            return
        }
        updateEligibility()
    }

    override fun loadRuntime() : Boolean {
        Logger2.d("Audio: Feature:","AudioMediatedLayer: loadRuntime")

        try {
            // Get Runtime for this feature
            var runtimeForFeature = AdmonMediation.getInstance().admonConfig
                .getRuntime("admon_audio_mediation_var1")

            var runtimeMediation = AdmonMediation.getInstance().admonConfig
                .getRuntime("admon_audio_mediation_var2")

            // Get Experiment for this feature
            val experiment = AdmonMediation.getInstance().admonConfig
                .getExperimentVariant("admon_audio_mediation")

            var status = false

            // Variant 1 uses the var1 string and variant 2 the var2 string, each parsed only if
            // AdUtils.isValidString accepts it.
            if ((experiment == 1) && (AdUtils.isValidString(runtimeForFeature) == true)) {
                status = runtime.loadRuntime(runtimeForFeature)
            }
            else if ((experiment == 2) && (AdUtils.isValidString(runtimeMediation) == true)) {
                // Reassigned so the health report below names the string that was actually parsed.
                runtimeForFeature = runtimeMediation
                status = runtime.loadRuntime(runtimeMediation)
            }
            else {
                // When no variant matches or the string is not valid, status stays false and an
                // empty string is reported.
                runtimeForFeature = ""
            }

            // Runs whether or not parsing succeeded, passing the runtime's current values as text.
            FeatureHealth.checkRuntime("AudioMediatedLayer", status, runtimeForFeature, runtime.toString())

            return status
        }
        catch (e: Exception) {
            // Exceptions from the config lookups or the health report end here, and the method
            // returns false.
            Logger2.e("Audio: Feature:","AudioMediatedLayer: Could not get runtime or experiment for audioAds mediated layer",
                e)
        }
        return false
    }

    override suspend fun updateEligibility() {
        Logger2.d("Audio: Feature:","AudioMediatedLayer: updateEligibility")

        var history = StringBuilder()
        var impsEligibilityKey = StringBuilder()

        var eligible = false

        val count = AdmonMediation.getInstance().featureController.historicalClient.getRecordCountForAdType(6)

        // Enough ad type 6 history or switch 1 is enough on its own, so a count of 2 with switch 0
        // is ineligible while a count of 2 with switch 1 is eligible.
        if ((count >= 4) || (runtime.mediationLogicSwitch == 1)) {
            eligible = true
        }
        else {
            eligible = false
            // With 2 records, history becomes "imps_eligibility@" and the key becomes "2@".
            history.append("imps_eligibility@")
            impsEligibilityKey.append(AdmonMediation.getInstance().featureController.historicalClient
                .getRecordCountForAdType(6)).append("@")
        }

        FeatureHealth.checkEligibility("AudioMediatedLayer", eligible, history.toString(), impsEligibilityKey.toString())

        if (eligible == false) {
            return
        }
        featureEnabled = true
        Logger2.d("Audio: Feature:", "AudioMediatedLayer: feature enabled")
    }

    fun getMediationLogicSwitch() = runtime.mediationLogicSwitch

    fun getImpsCountForOblatec() = runtime.impressionCountFromOblatec

    /**
     * Both SDK switches require exactly three entries: index 0 is Oblatec and index 1 is EvtaVio.
     * For example, "1_0_1" enables Oblatec only, and any other length disables both.
     */
    fun getAudioMediationEvtaVioSDKInitSwitch() = (runtime.sdkInitSwitch.size == 3) && (runtime.sdkInitSwitch[1] == 1)

    fun getAudioMediationOblatecSDKInitSwitch() = (runtime.sdkInitSwitch.size == 3) && (runtime.sdkInitSwitch[0] == 1)

    fun getEvtaVioRetrySwitch() = runtime.evtaVioRetrySwitch

    fun getMinCpmEvtaVio() = runtime.minCPMEvtaVio

    fun getAudioMediationSoundCheckLimit() = runtime.soundCheckLimit

    fun getAudioMediationDestroyCount() = runtime.destroyCount

    fun getOblatecCPMMultiplier() = runtime.oblatecCPMMultiplier

    fun getRetryOnLoadFailSwitch() = runtime.retryOnLoadFailSwitch
}

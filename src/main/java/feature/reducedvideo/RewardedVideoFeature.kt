/*
 * Decides whether the reduced rewarded-video feature is enabled. initialize loads the experiment's
 * runtime text into MinMemoryConfig. Only if that succeeds does it compare total device memory
 * with the threshold and set the enabled flag. The outcome of each step is reported to
 * FeatureHealth.
 */
package feature.reducedvideo

import feature.FeatureModule
import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.Logger2

class RewardedVideoFeature: FeatureModule {
    private val config = MinMemoryConfig()
    /**
     * Only updateEligibility ever sets this, and only to true; nothing here resets it.
     */
    private var enabled = false

    override suspend fun initialize() {
        Logger2.d("Feature:", "ReducedRewardedVideo: initialize")

        if (!loadRuntime()) return

        updateEligibility()
    }

    fun isFeatureEnabled(): Boolean {
        return enabled
    }

    override fun loadRuntime(): Boolean {
        val experiment = "admon_w2e_multi_deinit"

        val variant = AdmonMediation.getInstance().admonConfig.getExperimentVariant(experiment)
        // A variant of 0 stops here before any runtime is read, so the threshold stays at its
        // default and initialize skips the eligibility check.
        if(variant == 0) return false

        val runtimeData = AdmonMediation.getInstance().admonConfig.getRuntime(experiment)
        if(!AdUtils.isValidString(runtimeData)) return false

        val isLoaded = config.loadRuntime(runtimeData)

        FeatureHealth.checkRuntime("ReducedRewardedVideo", isLoaded, runtimeData, config.toString())

        return isLoaded
    }

    override suspend fun updateEligibility() {
        Logger2.d("Feature:", "ReducedRewardedVideo: updateEligibility")

        val reason = StringBuilder()
        val reasonContext = StringBuilder()

        val ramSize: Long = DeviceStats.instance.getTotalMemory()
        var eligibility = true

        // Eligible only when the threshold isn't -1 and total memory is at most the threshold. For
        // example, minMemory 3 with ramSize 2 enables the feature. With ramSize 4, or with
        // minMemory -1, it records reason "memory@" and context such as "4@".
        if ((config.minMemory != -1L) && (ramSize <= config.minMemory)) {
            eligibility = true
        } else {
            reason.append("memory@")

            reasonContext.append(ramSize)
            reasonContext.append("@")
            eligibility = false
        }

        FeatureHealth.checkEligibility("ReducedRewardedVideo", eligibility, reason.toString(), reasonContext.toString())

        if(!eligibility) return

        enabled = true
        Logger2.d("Feature:", "ReducedRewardedVideo: feature enabled")
    }
}

package app.multibanner

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.Logger2
import feature.FeatureModule
import kotlin.random.Random

private const val logTag = "Mediation: Max: Feature:"

/**
 * Multiple banner caching on the MAX path: several banner ad units kept loaded, the next shown
 * when the current one refreshes. Runtime "admon_multiple_banner":
 * "payerDiff_nonPayerDiff:maxBannerAdUnits:bannerThreshold:refreshInterval:reloadInterval:
 * minMemoryAvailable:trackingFraction" (intervals in seconds, memory in MB, -1: no minimum).
 */
class MultipleBannerFeature : FeatureModule {
    private var enabled = false
    private var payerEligibleDiff: List<Int> = listOf(-1, -1)
    var maxBannerAdUnits = 1
        private set
    /** From this many loaded banners on, loads get a floor instead of a ceiling. */
    var bannerThreshold = 1
        private set
    var refreshInterval = 30
        private set
    var reloadInterval = 30
        private set
    var minMemoryAvailable = -1
        private set
    private var trackingFraction = 0.0

    val isFeatureEnabled: Boolean
        get() = enabled

    override suspend fun initialize() {
        Logger2.d(logTag, "MultipleBanner: initialize")
        if (!loadRuntime()) return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val runtimeData = AdmonMediation.instance.admonConfig.getRuntime("admon_multiple_banner")
        if (!AdUtils.isValidString(runtimeData)) return false
        return try {
            val parts = runtimeData.split(":")
            if (parts.size < 7) return false
            payerEligibleDiff = parts[0].split("_").map { it.toInt() }
            maxBannerAdUnits = parts[1].toInt()
            bannerThreshold = parts[2].toInt()
            refreshInterval = parts[3].toInt()
            reloadInterval = parts[4].toInt()
            minMemoryAvailable = parts[5].toInt()
            trackingFraction = parts[6].toDouble()
            true
        } catch (e: Exception) {
            Logger2.e(logTag, "MultipleBanner: Could not parse runtime", e)
            false
        }
    }

    override suspend fun updateEligibility() {
        enabled = AdmonMediation.instance.admonConfig.featureMultipleBannerCachingEnabled() &&
            maxBannerAdUnits > 1 && FeatureEligibility.isPayerEligibleDiffEligible(payerEligibleDiff)
        Logger2.d(logTag, "MultipleBanner: enabled - $enabled")
    }

    private var trackingDrawn: Boolean? = null

    /** Whether this user is in the tracked fraction (drawn once a session). */
    fun shouldFireTrackingForFeature(): Boolean {
        val drawn = trackingDrawn ?: (Random.nextDouble() < trackingFraction).also { trackingDrawn = it }
        return enabled && drawn
    }
}

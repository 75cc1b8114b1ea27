/*
 * Sends memory and device tracking events for ad units, controlled by an experiment and a runtime
 * setting. initialize loads the "amtus" runtime into RuntimeConfig and stops if it fails. It then
 * checks the experiment variant and, when eligible, sends one session-start event. sendTracking
 * runs per ad-unit lifecycle event and filters by eligibility, the view switch and a per-key
 * sampling counter. It then sends "@"-joined memory, count, ad and battery strings through
 * trackAd.
 */
package cybelia

import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import feature.FeatureModule
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.Logger2

class CybeLiaFeature : FeatureModule {

    /**
     * Only ever set to true; nothing here sets it back to false.
     */
    private var eligible = false
    private val mConfig = RuntimeConfig()
    /**
     * One counter per distinct ad type and lifecycle status pair; entries are never removed.
     */
    private val trackingCount = LinkedHashMap<Pair<String, String?>, Int>()

    private val isEligible: Boolean
        get() = eligible

    override suspend fun initialize() {
        Logger2.d("Feature:", "CybeLia: initialize")
        if (!loadRuntime()) {
            return
        }
        updateEligibility()
        if (isEligible) {
            trackSessionStart()
        }
    }

    override suspend fun updateEligibility() {
        val variant =
            AdmonMediation.instance.admonConfig.getExperimentVariant(EXPERIMENT_MEMORY_TRACKING)
        // Any variant other than 1 leaves eligible unchanged.
        if (variant != 1) {
            return
        }
        eligible = true
    }

    override fun loadRuntime(): Boolean {
        // Load the runtime configuration into mConfig
        val runtime = AdmonMediation.instance.admonConfig.getRuntime("amtus")
        if (!AdUtils.isValidString(runtime)) {
            return false
        }
        // A parsed rate of zero or less counts as a failed load, even though mConfig already holds
        // the parsed values.
        val loaded = mConfig.loadRuntime(runtime) && mConfig.underSamplingRate > 0
        // Reports both the raw runtime string and its parsed form to health checks.
        FeatureHealth.checkRuntime(
            "CybeLia",
            loaded,
            runtime,
            mConfig.toString()
        )
        return loaded
    }

    private fun trackSessionStart() {
        // Report timezone and network state when the tracking session starts.
        val tz = AdUtils.timezoneOffset.toString()
        val device = DeviceStats.instance
        val network = device.networkType + "@" + device.networkConnectionSpeed
        val airplaneMode =
            if (device.isAirplaneModeOn) "airplane_mode_on" else "airplane_mode_off"
        AdmonMediation.instance.mediation.trackAd(
            "memory_tracking_session_start",
            tz,
            network,
            airplaneMode,
            "",
            ""
        )
    }

    /**
     * adUnitCounts is sent in the order given, and lifecycleStatus is both part of the sampling
     * key and a field in the event.
     */
    fun sendTracking(adUnit: AdUnitData, lifecycleStatus: String, adUnitCounts: List<Int>) {
        // Ensure this feature is enabled
        if (!isEligible) {
            return
        }

        // Check if view is off or not
        if (lifecycleStatus == "view" && mConfig.viewSwitch == 0) {
            return
        }

        // Implement the sampling rate
        val key: Pair<String, String?> = Pair(adUnit.mediationAdType.toString(), lifecycleStatus)
        // The counter goes up on every call that passes the filters above, including calls that
        // sampling then skips.
        val index = trackingCount[key] ?: 0
        trackingCount[key] = index + 1
        // Sends the first event of each pair and then every Nth one. With rate 5, calls 1, 6 and
        // 11 are sent. loadRuntime rejects a rate below 1, so the divisor is always positive.
        val skip = index % mConfig.underSamplingRate
        if (skip > 0) {
            return
        }

        // Gather the required data
        val device = DeviceStats.instance
        val memoryInfo =
            device.availableMemory.toString() + "@" + device.memoryUsedByApplication + "@" + device.remainingMemoryForApplication
        val stringBuilder = StringBuilder()
        // Each count is followed by "@", so [3, 1] becomes "3@1@" and an empty list becomes "".
        for (adUnitCount in adUnitCounts) {
            stringBuilder.append(adUnitCount)
            stringBuilder.append("@")
        }
        val adInfo: String = adUnit.name + "@" + adUnit.adUnitId
        val airplaneMode =
            if (device.isAirplaneModeOn) "airplane_mode_on" else "airplane_mode_off"
        // Format is percentage@charging flag@airplane mode label.
        val battery =
            device.batteryPercentage.toString() + "@" + device.isBatteryGettingCharged + "@" + airplaneMode

        // Send the tracking event
        AdmonMediation.instance.mediation.trackAd(
            "memory_tracking",
            memoryInfo,
            stringBuilder.toString(),
            adInfo,
            lifecycleStatus,
            battery
        )
    }

    companion object {
        private const val EXPERIMENT_MEMORY_TRACKING = "admon_memory_tracking"
    }
}

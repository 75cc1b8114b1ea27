/*
 * Decides per session whether a user's banner click-through rate is high enough to make banners
 * unclickable or to switch to an alternate ad unit. initialize runs loadRuntime, then
 * updateEligibility, then updateValues only if eligible, so the rate and alternate flag stay at
 * their defaults for ineligible users. The tracking flag is rolled once per configured fraction
 * and survives sessions through saveData and loadData. Tracking events fire only when that flag is
 * 1. isBannerOverlayActive and getAlternateAdUnit are the queries used once initialization is
 * done.
 */
package feature.confirmedclick

import admon.mediation.AdmonMediation
import ad.game.config.AdNetworkConfig
import feature.FeatureModule
import `in`.mellavo.admon.util.tracking.TrackingManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import app.net2.AdUtils
import app.net2.Logger2

class ConfirmedClickFeature : FeatureModule {
    private val config = ConfirmedClickConfig()
    private var enabled = false
    /**
     * Banner impressions over the configured window, filled by updateValues.
     */
    private var impressions = 0
    /**
     * Clicks per 100 impressions over the same window.
     */
    private var clickThroughRate = 0.0
    private var lastTrackingFraction = 0.0
    /**
     * -1 means not rolled yet, 1 means this user is tracked, 0 means not tracked.
     */
    private var trackingFlag = -1
    private var alternateAdUnitActive = false
    private var initialized = false

    override suspend fun initialize() {
        // Guards against repeated calls, and it is set before loading, so a failed load is not
        // retried.
        if (initialized) {
            return
        }
        Logger2.d("Feature:", "ConfirmedClick: initialize")
        initialized = true
        val configLoaded = loadRuntime()
        if (!configLoaded) {
            return
        }
        updateEligibility()
        if (isFeatureEnabled()) {
            updateValues()
        }
        if (isAlternateAdUnitActive() && shouldFireTracking()) {
            val impDaysString = config.impsDay.joinToString(separator = "@")
            val ctStr =
                config.networkThreshold.entries.joinToString(separator = "@") { "${it.key}_${it.value}" }
            val data = "$impDaysString@$ctStr"
            TrackingManager.getInstance().track(
                "ad_tracking_max",
                "confirmed_click",
                "alt_adunit_init",
                clickThroughRate.toString(),
                impressions.toString(),
                data,
                getAlternateAdUnit()
            )
        }
    }

    override fun loadRuntime(): Boolean {
        Logger2.d("Feature:", "ConfirmedClick: loadRuntime")
        val set1 = AdmonMediation.getInstance().admonConfig.getRuntime("admon_confirmed_click_set1")
        val set2 = AdmonMediation.getInstance().admonConfig.getRuntime("admon_confirmed_click_set2")
        // Both sets must be present. They are joined with "##" so the config parses each one as
        // its own set, with set1 tried first.
        if (!AdUtils.isValidString(set1) || !AdUtils.isValidString(set2)) {
            return false
        }
        val runtimeString = "$set1##$set2"
        return config.loadRuntime(runtimeString)
    }

    override suspend fun updateEligibility() {
        Logger2.d("Feature:", "ConfirmedClick: updateEligibility")
        val appDayNum = AdmonMediation.getInstance().applicationData.calendarDay
        // Either a minDiff of -1 or an app day below minDiff leaves the feature disabled.
        if (config.minDiff == -1 || appDayNum < config.minDiff) {
            Logger2.d("Feature:", "ConfirmedClick: updateEligibility: min diff not satisfied")
            return
        }
        val minImps = config.impsDay
        if (minImps.size < 2) {
            return
        }
        if (minImps[1] < 1) {
            return
        }
        // With a window of 7, the range runs from midnight six days back to today's local
        // midnight.
        val startTime = AdUtils.getDMinusNthDayMidnightTimestamp(minImps[1] - 1)
        val endTime = AdUtils.getLocalMidnightTimestamp()
        val impsCount = AdmonMediation.getInstance().featureController.historicalClient
            .getImpsCountLastNDays(2, startTime, endTime)
        if (impsCount < minImps[0]) {
            Logger2.d(
                "Feature:",
                "ConfirmedClick: updateEligibility: minimum banner impressions not met"
            )
            return
        }
        // Nothing here sets enabled back to false, so it stays true once reached.
        enabled = true
        Logger2.d("Feature:", "ConfirmedClick: updateEligibility: feature enabled")
    }

    fun isFeatureEnabled(): Boolean {
        return enabled
    }

    fun loadData(data: String?) {
        if (!AdUtils.isValidString(data)) {
            return
        }
        val json = Json.parseToJsonElement(data ?: "").jsonObject
        // Missing keys fall back to 0.0 and -1, which forces updateValues to roll the flag again.
        lastTrackingFraction = json["trackingFraction"]?.jsonPrimitive?.double ?: 0.0
        trackingFlag = json["trackingFlag"]?.jsonPrimitive?.int ?: -1
        Logger2.d(
            "Feature:",
            "ConfirmedClick: last session data fraction - $lastTrackingFraction flag - $trackingFlag"
        )
    }

    /**
     * Produces the JSON that loadData reads back in the next session.
     */
    fun saveData(): String {
        return buildJsonObject {
            put("trackingFraction", JsonPrimitive(lastTrackingFraction))
            put("trackingFlag", JsonPrimitive(trackingFlag))
        }.toString()
    }

    suspend fun updateValues() {
        val minImps = config.impsDay
        if (minImps.size < 2) {
            return
        }
        if (minImps[1] < 1) {
            return
        }
        val startTime = AdUtils.getDMinusNthDayMidnightTimestamp(minImps[1] - 1)
        val endTime = AdUtils.getLocalMidnightTimestamp()
        val historicalClient = AdmonMediation.getInstance().featureController.historicalClient
        val impsCount = historicalClient
            .getImpsCountLastNDays(2, startTime, endTime)
        val clicksCount = AdmonMediation.getInstance().featureController.historicalClient
            .getClickCountLastNDays(2, startTime, endTime)
        impressions = impsCount
        // For example, 3 clicks over 200 impressions gives 1.5.
        clickThroughRate = (clicksCount.toDouble() * 100) / impsCount
        Logger2.d(
            "Feature:",
            "ConfirmedClick: updateValues: imps - $impsCount clicks - $clicksCount"
        )
        Logger2.d("Feature:", "ConfirmedClick: updateValues: ctr: $clickThroughRate")
        // A rate strictly above any network's limit switches on the alternate unit, and nothing
        // turns it off again.
        for ((key, value) in config.networkThreshold) {
            if (clickThroughRate > value) {
                alternateAdUnitActive = true
                Logger2.d(
                    "Feature:",
                    "ConfirmedClick: updateValues: threshold exhausted for $key - $value"
                )
                break
            }
        }
        // The tracking flag is re-rolled only when there is none yet or the configured fraction changed
        if (trackingFlag == -1 || config.trackingFraction != lastTrackingFraction) {
            lastTrackingFraction = config.trackingFraction
            // The piece is one of 101 steps from 0.00 to 1.00. A fraction of 0.5 therefore tracks
            // on 51 of them, while a fraction of 0 never tracks.
            val piece = (0..100).random() / 100.0
            val updatedFlag = lastTrackingFraction > 0 && piece <= lastTrackingFraction
            Logger2.d(
                "Feature:",
                "ConfirmedClick: updateEligibilityForTracking: updated flag - $updatedFlag"
            )
            trackingFlag = if (updatedFlag) 1 else 0
            // Both branches report session_start; only the roll differs.
            if (shouldFireTracking()) {
                TrackingManager.getInstance().track(
                    "ad_tracking_max",
                    "confirmed_click",
                    "session_start",
                    clickThroughRate.toString(),
                    "",
                    "banner",
                    ""
                )
            }
        } else {
            if (shouldFireTracking()) {
                TrackingManager.getInstance().track(
                    "ad_tracking_max",
                    "confirmed_click",
                    "session_start",
                    clickThroughRate.toString(),
                    "",
                    "banner",
                    ""
                )
            }
        }
    }

    fun isAlternateAdUnitActive(): Boolean {
        // The unit counts as active only when a threshold was exceeded and the matched set
        // supplied a unit.
        if (!alternateAdUnitActive) {
            return false
        }
        if (config.alternateAdUnit.isEmpty()) {
            return false
        }
        return true
    }

    fun getAlternateAdUnit(): String {
        if (!isAlternateAdUnitActive()) {
            return ""
        }
        Logger2.d(
            "Feature:",
            "ConfirmedClick: getAlternateAdUnit ${config.alternateAdUnit}"
        )
        return config.alternateAdUnit
    }

    fun isBannerOverlayActive(networkName: String, adUnitId: String): Boolean {
        // The alternate unit takes precedence, so no overlay is applied while it is active.
        if (isAlternateAdUnitActive()) {
            return false
        }
        // A bannerUnClickable value of 0 turns the overlay off entirely.
        if (config.bannerUnClickable == 0) {
            return false
        }
        var networkNamePostProcessed = ""
        val networkNameLower = AdUtils.sanitizeData(networkName.lowercase())
        // Map the network name to its abbreviation by substring match in either direction
        for (networkNameDb in AdNetworkConfig.NETWORK_NAMES_ABBREVIATIONS.keys) {
            // A lowercased, sanitized name such as "foo ads" matches the key "foo", and the first
            // matching key wins.
            if (networkNameDb.contains(networkNameLower) || networkNameLower.contains(networkNameDb)) {
                networkNamePostProcessed = AdNetworkConfig.NETWORK_NAMES_ABBREVIATIONS[networkNameDb] ?: ""
                break
            }
        }
        if (networkNamePostProcessed.isEmpty()) {
            return false
        }
        Logger2.d(
            "Feature:",
            "ConfirmedClick: isBannerOverlayActive network name - $networkNamePostProcessed"
        )
        // Networks without a configured limit are never overlaid.
        if (!config.networkThreshold.containsKey(networkNamePostProcessed)) {
            return false
        }
        // This uses >=, unlike the > in updateValues, so a rate of exactly 1.5 against a limit of
        // 1.5 overlays the banner without activating the alternate unit.
        if (clickThroughRate >= (config.networkThreshold[networkNamePostProcessed] ?: 0.0)) {
            Logger2.d("Feature:", "ConfirmedClick: isBannerOverlayActive overlay enabled")
            if (shouldFireTracking()) {
                val impDaysString = config.impsDay.joinToString(separator = "@")
                val ctStr =
                    config.networkThreshold.entries.joinToString(separator = "@") { "${it.key}_${it.value}" }
                val data = "$impDaysString@$ctStr"
                TrackingManager.getInstance().track(
                    "ad_tracking_max",
                    "confirmed_click",
                    "bn_unclickable",
                    clickThroughRate.toString(),
                    impressions.toString(),
                    data,
                    adUnitId
                )
            }
            return true
        }
        return false
    }

    /**
     * Both -1 and 0 suppress every tracking event.
     */
    fun shouldFireTracking() = trackingFlag == 1
}

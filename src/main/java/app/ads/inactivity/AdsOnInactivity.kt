/*
 * Shows a full-screen ad after the user has been idle for a configured time, with an optional
 * toaster warning first. Outside callbacks for interaction, pause and resume, screen changes, and
 * ad loaded, hidden or failed update shared state such as lastInteractionTime, activityCount,
 * screenCount, adPending and paused, and re-arm the single timerJob through
 * scheduleAdOnInactivity. When the timer fires, onInactivityTimeout re-checks the idle time and
 * runs checkCanShowAd, then shows the toaster and schedules a second task that shows the ad.
 * initialize must run first, because it loads settings and sets enabled; until then nearly every
 * callback returns early.
 */
package app.ads.inactivity

import feature.FeatureModule
import admon.mediation.AdmonMediation
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * AdsOnInactivity feature module for showing ads when user is inactive
 */
class AdsOnInactivity : FeatureModule {

    /**
     * Set true only in updateEligibility and never set back to false in this class; nearly every
     * callback returns at once while it is false.
     */
    private var enabled = false
    /**
     * Counts ad show attempts since the last user interaction: it goes up before each show call,
     * even one that fails, and resets to 0 on interaction. It selects the tier in
     * calculateDelayPostShow.
     */
    private var activityCount = 0
    /**
     * Reset to 0 when an ad is shown or hidden and raised by onScreenChange; while it is -1 the
     * screen-gap check in checkCanShowAd is skipped.
     */
    private var screenCount = -1 // -1 means not started
    private var lastInteractionTime = 0L
    /**
     * True from the show call until onAdHidden or onAdDisplayFailed; it blocks interaction resets,
     * timer callbacks and availability triggers meanwhile.
     */
    private var adPending = false
    private var paused = false
    private var toasterShown = false
    /**
     * Switched on at the first show attempt, so screen changes before any ad leave screenCount at
     * -1.
     */
    private var screenChangeTracking = false
    private var timerJob: Job? = null
    private val settings = AdUnitLoader()
    /**
     * A value of -1 means the tiers are exhausted: scheduleAdOnInactivity does nothing, and
     * onAdAvailabilityChanged and onAppResume skip scheduling until an interaction restores
     * inactivityTime.
     */
    private var delaySeconds = -1
    /**
     * Set from outside; when it is non-empty, an unavailable ad is reported as exclude_networks
     * rather than ad_not_available.
     */
    private var excludedNetworks = ""


    /**
     * Calculate delay based on tiered time configuration
     * @return delay in seconds
     */
    private fun calculateDelayPostShow(): Int {
        // capStart accumulates each tier's cap. With timeBetweenAds [(30,2),(60,-1)]:
        // activityCount 1 or 2 gives capStart 3 and delay 30; at 3 the second tier has cap -1, so
        // the delay is 60 from then on. Without a -1 tier, passing every cap returns -1 and stops
        // scheduling.
        var capStart = 1

        for ((delay, capNum) in settings.timeBetweenAds) {
            capStart += capNum
            if (capNum == -1 || activityCount < capStart) {
                Logger2.d("Feature:", "AdsOnInactivity: calculateDelayPostShow $delay")
                return delay
            }
        }

        Logger2.d("Feature:", "AdsOnInactivity: calculateDelayPostShow -1")
        return -1 // No more ads
    }

    /**
     * Check if ad can be shown based on conditions
     * @return true if ad can be shown
     */
    private suspend fun checkCanShowAd(): Boolean {
        // The first three checks return false without tracking; the later checks all run, so every
        // failing reason is collected and joined by "@" (for example "min_puzzle@daily_cap") into
        // one not-shown event.
        var isEligible = true
        var notShownStr = ""

        if (!isEnabled()) {
            Logger2.d("Feature:", "AdsOnInactivity: feature disabled")
            return false
        }

        val argo = AdmonMediation.getInstance()
        if (argo.getFeatureController().historicalClient.getUserNoAdsStatus()) {
            Logger2.d("Feature:", "AdsOnInactivity: feature disabled")
            return false
        }

        val isAnyFullscreenAdShowing = argo.getMediation().isAnyFullScreenAdPlaying()

        if (isAnyFullscreenAdShowing) {
            return false
        }

        if (!FeatureEligibility.isUserPuzzleNumEligible(settings.minPuzzle)) {
            isEligible = false
            notShownStr += "min_puzzle"
        }

        // Check screen gap
        if (screenCount != -1 && screenCount < settings.screenGap) {
            // Reached when at least one ad has been attempted and fewer than screenGap screens
            // have passed since, e.g. gap 3 with 2 screens.
            isEligible = false
            if (notShownStr.isNotEmpty()) notShownStr += "@"
            notShownStr += "screen_gap"
        }

        // Check daily cap
        val startOfDayTime = AdUtils.getLocalMidnightTimestamp()
        // The count spans local midnight to now, so the daily cap starts over at each local
        // midnight; dailyCap or more impressions blocks the ad.
        val endOfDayTime = AdUtils.getCurrentTimestamp()
        val dailyImps = argo.getFeatureController().historicalClient
            .getPlacementImpsCountLastNDays(10, startOfDayTime, endOfDayTime)

        Logger2.d("Feature:", "AdsOnInactivity: daily cap limit $startOfDayTime $endOfDayTime $dailyImps ${settings.dailyCap}")

        if (dailyImps >= settings.dailyCap) {
            isEligible = false
            if (notShownStr.isNotEmpty()) notShownStr += "@"
            notShownStr += "daily_cap"
            Logger2.d("Feature:", "AdsOnInactivity: daily limit reached ${dailyImps} ${settings.dailyCap}")
        }

        // Check if inactivity ad is available
        if (!isMediationAvailable()) {
            isEligible = false
            if (notShownStr.isNotEmpty()) notShownStr += "@"
            notShownStr += if (getExcludedNetworksText().isNotEmpty()) "exclude_networks" else "ad_not_available"
        }

        // Report not shown if needed
        if (!isEligible) {
            Logger2.d("Feature:", "AdsOnInactivity: cannot show - ${notShownStr}")
            argo.getFeatureController()
                .unifiedTracking.adOnInactivityNotShownTracking(notShownStr, getExcludedNetworksText())
        }

        return isEligible
    }

    /**
     * Handle inactivity timeout
     */
    private suspend fun onInactivityTimeout() {
        // Inactivity time not reached yet
        if (AdUtils.getCurrentTimestamp() - lastInteractionTime < settings.inactivityTime) {
            // Reschedule for remaining time
            delaySeconds = settings.inactivityTime - (AdUtils.getCurrentTimestamp() - lastInteractionTime).toInt()
            // This happens when an interaction came in while a timer was already running, since
            // onUserInteraction does not re-arm it. Example: inactivityTime 60 and 45 idle gives a
            // new delay of 15.
            scheduleAdOnInactivity()
            return
        }

        // A failed check does not reschedule; the timer stays idle until interaction, resume, an
        // ad load, or an ad hidden or failed event re-arms it.
        if (!checkCanShowAd()) return
        // Stops a second toaster while one is in flight, e.g. when onAdAvailabilityChanged runs
        // this handler during the toaster wait.
        if (toasterShown) return

        val argo = AdmonMediation.getInstance()

        // Track user inactivity
        argo.getFeatureController().unifiedTracking
            .userInactivityTracking(AdUtils.getCurrentTimestamp() - lastInteractionTime, isMediationAvailable())

        // Show toaster
        toasterShown = true
        Logger2.d("Feature:", "AdsOnInactivity: showing toaster")

        // With toasterTime 0 no toaster is shown, yet the flag is still set and the ad check still
        // runs after 500 ms.
        if (settings.toasterTime > 0) {
            argo.getFeatureListeners()?.showAdOnInactivityToaster(settings.toasterTime, settings.uiSwitch)
            argo.getFeatureController().unifiedTracking.adOnInactivityToasterShow()
        }

        // Schedule actual ad show after toaster duration
        TaskScheduler.scheduleTask({
            // Runs toasterTime seconds plus 500 ms after the toaster, e.g. 5500 ms for toasterTime
            // 5. This job is not kept in timerJob, so isTimerRunning does not see it.
            Logger2.d("Feature:", "AdsOnInactivity: check showing ad")
            var showStatus = false
            // Any interaction during the toaster moves lastInteractionTime forward, which fails
            // this test, and so does a pause.
            if ((AdUtils.getCurrentTimestamp() - lastInteractionTime) > settings.toasterTime && !paused) {
                activityCount++
                screenCount = 0
                adPending = true
                screenChangeTracking = true

                Logger2.d("Feature:", "AdsOnInactivity: showing ad")
                showStatus = argo.getMediation().showAdsOnInactivity()
            } else {
                toasterShown = false
            }

            // Any path without a successful show, including one cancelled by interaction, goes
            // through onAdDisplayFailed, which clears the flags and reschedules.
            if (!showStatus) {
                onAdDisplayFailed()
            }
        }, (settings.toasterTime * 1000L) + 500, ::logShowAdError)
    }

    /**
     * Log error when showing ad
     */
    private fun logShowAdError(e: Exception) {
        Logger2.e("Feature:", "AdsOnInactivity: exception while trying to show ad", e)
    }

    /**
     * Public getters for settings
     */
    fun getRvMultiplier(): Double = settings.rvMultiplier
    fun getViMultiplier(): Double = settings.viMultiplier
    fun getAoMultiplier(): Double = settings.appOpenMultiplier
    fun getEligibleAdUnits(): List<String> = settings.eligibleAdUnits
    fun getExcludeNetworks(): List<String> = settings.excludeNetworks
    fun getExcludedNetworksText(): String = excludedNetworks

    /**
     * Get force close time based on ad type
     * @param adType Type of ad
     * @return force close time, or -1 if not configured
     */
    fun getForceCloseTime(adType: Int): Int {
        // Needs at least three entries: adType 1 maps to index 1, 4 to index 0, and every other
        // type to index 2.
        if (settings.forceCloseTime.size < 3) return -1

        return when(adType) {
            1 -> settings.forceCloseTime[1]
            4 -> settings.forceCloseTime[0]
            else -> settings.forceCloseTime[2]
        }
    }

    fun isMediationAvailable(): Boolean {
        return AdmonMediation.getInstance().getMediation().isAdsOnInactivityAvailable()
    }

    /**
     * Initialize the AdsOnInactivity feature
     */
    override suspend fun initialize() {
        Logger2.d("Feature:", "AdsOnInactivity: initialize")

        // Stops when the runtime config is missing or does not parse; eligibility is set only
        // after settings are loaded.
        if (!loadRuntime()) return
        updateEligibility()
        if (isEnabled()) {
            // Start the timer
            lastInteractionTime = AdUtils.getCurrentTimestamp()
            if (!isTimerRunning()) {
                delaySeconds = settings.inactivityTime
                scheduleAdOnInactivity()
            }
        }
    }

    /**
     * Load runtime configuration
     */
    override fun loadRuntime(): Boolean {
        val argo = AdmonMediation.getInstance()
        val runtimeSet1 = argo.getAdmonConfig().getRuntime("admon_ad_on_inactivity_set1")
        val runtimeSet2 = argo.getAdmonConfig().getRuntime("admon_ad_on_inactivity_set2")

        // Both runtime strings must be valid, even though only the one chosen by the experiment
        // variant is parsed.
        if (!AdUtils.isValidString(runtimeSet1) || !AdUtils.isValidString(runtimeSet2)) return false

        var runtime: String

        // Only variants 1 and 2 enable the feature; any other variant makes loading fail.
        when (argo.getAdmonConfig().getExperimentVariant("admon_ad_on_inactivity")) {
            1 -> runtime = runtimeSet1
            2 -> runtime = runtimeSet2
            else -> return false
        }

        val parseStatus = settings.loadRuntime(runtime)
        // The parse result and the parsed settings go to FeatureHealth; initialize stops when the
        // result is false.
        FeatureHealth.checkRuntime("AdsOnInactivity", parseStatus, runtime, settings.toString())
        return parseStatus
    }

    override suspend fun updateEligibility() {
        Logger2.d("Feature:", "AdsOnInactivity: updateEligibility")
        var isEligible = true

        val argo = AdmonMediation.getInstance()

        // No-ads users return before any FeatureHealth report and leave enabled unchanged.
        if (argo.getFeatureController().historicalClient.getUserNoAdsStatus()) {
            Logger2.d("Feature:", "AdsOnInactivity: feature disabled since no ads user")
            return
        }

        var disabledReason = StringBuilder()
        var disabledInfo = StringBuilder()

        // 1. Payer user check
        if (!FeatureEligibility.isPayerEligibleDiffEligible(settings.payerMinDiff)) {
            isEligible = false
            disabledReason.append("calendar_day").append("@")
            disabledInfo.append(argo.getApplicationData().calendarDay)
        }

        FeatureHealth.checkEligibility(
            "AdsOnInactivity",
            isEligible,
            disabledReason.toString(),
            disabledInfo.toString()
        )

        if(!isEligible) return

        enabled = true
        Logger2.d("Feature:", "AdsOnInactivity: feature enabled")
    }

    /**
     * Check if feature is enabled
     */
    private fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Check if timer is running
     */
    private fun isTimerRunning(): Boolean {
        // False before the first schedule and once the job completes or is cancelled.
        return timerJob?.isActive == true
    }

    /**
     * Called when ad availability changes
     */
    fun onAdAvailabilityChanged() {
        if (!isEnabled()) return
        Logger2.d("Feature:", "AdsOnInactivity: onAdAvailabilityChanged")

        // The handler runs at once instead of after a delay; it still checks idle time and
        // reschedules the remainder if the user was active recently.
        if (!isTimerRunning() && !adPending && !paused && delaySeconds != -1) {
            TaskScheduler.launchDefault {
                onInactivityTimeout()
            }
        }
    }

    /**
     * Schedule ad on inactivity
     */
    private fun scheduleAdOnInactivity() {
        if (paused) return
        if (delaySeconds != -1) {
            Logger2.d("Feature:", "AdsOnInactivity: scheduleAdOnInactivity: delay - $delaySeconds")

            // Cancelling first keeps at most one pending inactivity check.
            if (isTimerRunning()) timerJob?.cancel()

            timerJob = TaskScheduler.scheduleTask({
                // adPending is read when the timer fires, so a show that started after scheduling
                // suppresses this check.
                if (!adPending) {
                    onInactivityTimeout()
                }
            }, delaySeconds * 1000L, ::logScheduleError)
        }
    }

    /**
     * Log schedule error
     */
    private fun logScheduleError(e: Exception) {
        Logger2.e("Feature:", "AdsOnInactivity: exception while scheduling check ad on inactivity", e)
    }

    /**
     * Called when ad display fails
     */
    fun onAdDisplayFailed() {
        if (!isEnabled()) return
        Logger2.d("Feature:", "AdsOnInactivity: onAdDisplayFailed - rescheduling")

        adPending = false
        toasterShown = false
        if (!isTimerRunning()) {
            // The next delay comes from the tier of the current activityCount, so a failed show
            // still moves the tier on.
            delaySeconds = calculateDelayPostShow()
            scheduleAdOnInactivity()
        }
    }

    /**
     * Called when ad is hidden
     */
    fun onAdHidden() {
        if (!isEnabled()) return
        Logger2.d("Feature:", "AdsOnInactivity: onAdHidden - scheduling next ad")

        adPending = false
        toasterShown = false
        // The screen gap is counted from the moment the ad closes.
        screenCount = 0

        if (!isTimerRunning()) {
            delaySeconds = calculateDelayPostShow()
            scheduleAdOnInactivity()
        }
    }

    /**
     * Called when ad is loaded
     */
    fun onAdLoaded(adUnitName: String) {
        // Only ad units listed in the configuration trigger an availability check.
        if (getEligibleAdUnits().contains(adUnitName)) {
            onAdAvailabilityChanged()
        }
    }

    /**
     * Called when app pauses
     */
    fun onAppPause() {
        if (!isEnabled()) return
        Logger2.d("Feature:", "AdsOnInactivity: pausing timer")

        // While paused is set, scheduleAdOnInactivity does nothing and the pending ad step skips
        // the show.
        paused = true
        if (isTimerRunning()) {
            timerJob?.cancel()
        }
    }

    /**
     * Called when app resumes
     */
    fun onAppResume() {
        if (!isEnabled()) return

        paused = false
        // Resuming restarts the full inactivityTime instead of the remaining time.
        if (isEnabled() && !isTimerRunning() && !adPending && delaySeconds != -1) {
            delaySeconds = settings.inactivityTime
            scheduleAdOnInactivity()
        }
    }

    /**
     * Called when screen changes
     */
    fun onScreenChange() {
        if (!isEnabled() || !screenChangeTracking) return
        // The first counted change moves -1 to 0 and then to 1.
        if (screenCount == -1) screenCount = 0
        screenCount++
        Logger2.d("Feature:", "AdsOnInactivity: onScreenChange - count: $screenCount")
    }

    /**
     * Called when toaster is closed
     */
    fun onToasterClose(data: JsonObject) {
        var toasterClick: Boolean? = false
        var screenClick: Boolean? = false

        // A missing key or a value that is not a boolean counts as false.
        if (data.containsKey("toasterClick")) toasterClick = data["toasterClick"]?.jsonPrimitive?.booleanOrNull
        if (data.containsKey("screenClick")) screenClick = data["screenClick"]?.jsonPrimitive?.booleanOrNull

        AdmonMediation.getInstance().getFeatureController().unifiedTracking.adOnInactivityToasterClosed(toasterClick ?: false, screenClick ?: false)
    }

    /**
     * Called on user interaction
     */
    fun onUserInteraction() {
        if (isEnabled() && !paused && !adPending) {
            Logger2.d("Feature:", "AdsOnInactivity: onUserInteraction")

            // Report user activity tracking before resetting the count
            if (activityCount > 0) {
                AdmonMediation.getInstance().getFeatureController()
                    .unifiedTracking.userActivityTracking(activityCount)
            }
            activityCount = 0
            lastInteractionTime = AdUtils.getCurrentTimestamp()
            // While a timer is running it is left alone; onInactivityTimeout later notices the new
            // interaction and reschedules the remainder. Setting inactivityTime here also ends an
            // exhausted -1 state.
            if (!isTimerRunning()) {
                delaySeconds = settings.inactivityTime
                scheduleAdOnInactivity()
            }
        }
    }

    fun setExcludedNetworks(excludedNetworks: String) {
        // Read by checkCanShowAd and its not-shown tracking.
        this.excludedNetworks = excludedNetworks
    }
}

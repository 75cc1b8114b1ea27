/*
 * Decides when a screen transition ad may be shown and keeps the counters that pace those ads.
 * initialize loads a configuration variant through loadRuntime. updateEligibility then gates the
 * whole feature on payer/calendar-day and puzzle-number checks and restores saved counters. For
 * each screen change, onScreenChange asks isCurTransitionEligible whether to schedule a show.
 * checkAndShowAd then runs the cooldown, gap, cap and availability checks in
 * checkTriggerConditions before asking the mediation layer to show. onAdDisplayed and
 * onPuzzleClear move the shared transitionCount, adsSeen and puzzleGap counters, and saveData and
 * load persist the last two.
 */
package admon.screentransition

import feature.FeatureModule
import com.russhwolf.settings.Settings as PrimitiveSettings
import admon.mediation.AdmonMediation
import app.admon.identity.AdmonStore
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.FeatureEligibility
import app.net2.GameConfig
import app.net2.Logger2
import `in`.mellavo.admon.util.tracking.TrackingManager

/**
 * All pacing state lives in memory; only puzzleGap and adsSeen survive a restart, through saveData
 * and load.
 */
class ScreenTransitionFeature : FeatureModule {
    /**
     * Checked at the start of onScreenChange, onPuzzleClear, onAdDisplayed, saveData and
     * resetDataOnDayChange. Only updateEligibility sets it true; resetFeatureEligibility clears
     * it, and so does a failed payer/no-ads check in checkTriggerConditions.
     */
    private var eligible = false
    /**
     * Set only after a successful runtime load, so initialize tries loadRuntime again on a later
     * call if the load failed or the variant was control.
     */
    private var initialized = false
    /**
     * Any member that reads this before loadRuntime has assigned it throws
     * UninitializedPropertyAccessException; each loadRuntime call replaces it with a fresh
     * RuntimeConfig.
     */
    private lateinit var screenTransitionAdsRuntime: RuntimeConfig // runtime data
    /**
     * Set by resetDataOnDayChange so that checkAndUpdateFeatureEligibility does not load stored
     * counters over the values just zeroed; nothing in this class sets it back to false.
     */
    private var dataResetToday = false
    /**
     * Eligible puzzle clears still needed after an ad before the puzzle-gap check stops blocking;
     * onAdDisplayed sets it to the configured gap plus one, and onPuzzleClear decrements it
     * without going below zero.
     */
    private var puzzleGap = 0
    /**
     * Ads shown since the last eligible puzzle clear or day reset; it is compared against
     * maxScreenTransitionAds and also read by the puzzle-gap check.
     */
    private var adsSeen = 0
    /**
     * Assigned in updateEligibility only once the feature is eligible; the !! uses in saveData and
     * checkAndUpdateFeatureEligibility throw while it is null, and both methods catch and log
     * that.
     */
    private var primitiveSettings: PrimitiveSettings? = null
    /**
     * Last non-popup screen; popups never overwrite it, so returning from a popup to the same
     * screen does not count as a transition.
     */
    private var currentScreen = ""
    /**
     * Holds isExpectingPopup from the previous onScreenChange call; it is read before being
     * overwritten so the current call can react to what the last one predicted.
     */
    private var expectingPopup = false
    /**
     * True while a show is pending; it can be carried past an expected popup so the ad fires on
     * the next non-popup screen.
     */
    private var showScheduled = false
    /**
     * Screen changes still to pass before another ad may show; checkTriggerConditions fails while
     * it is above zero.
     */
    private var transitionCount = 0
    /**
     * Deadline for an expected popup, two AdUtils.getCurrentTimestamp units after the call that
     * predicted it, or -1 when no popup is expected.
     */
    private var popupExpiry: Long = -1
    /**
     * Cached payer/eligible-diff result for itCompareEligibleDiff; refreshed in updateEligibility
     * and onPayerStatusUpdate, and itAdsEligibility reports it only while eligible.
     */
    private var itAdsEligible = false

    /**
     * Checks if a transition meets eligibility criteria
     */
    private fun isCurTransitionEligible(
        previousScreen: String,
        currentScreen: String
    ): Boolean {
        // Codes in eligibleScreensData, per the inline comments below: 0 allows an ad when
        // entering a screen, 1 when leaving it, 2 both, and -1 bars entering. Invalid names, or a
        // pair that matches neither branch, return false without tracking.
        if (!AdUtils.isValidString(previousScreen) || !AdUtils.isValidString(currentScreen)) {
            return false
        }
        var transitionPossible = false

        // Case 1: Puzzle screen transitions
        val previousScreenIsPuzzle =
            GameConfig.staEligiblePuzzleScreens().contains(previousScreen)
        val curScreenIsPuzzle = GameConfig.staEligiblePuzzleScreens().contains(currentScreen)

        // A puzzle screen on either side takes this branch, and only the other side's code is
        // read. Example: puzzle → home with home=0 allows the ad, while home=1 does not.
        if (previousScreenIsPuzzle || curScreenIsPuzzle) {
            if (!screenTransitionAdsRuntime.puzzleTransitionSwitch) {
                Logger2.d("Feature:", "sta: puzzle transition switch is off")
                return false
            }
            Logger2.d(
                "Feature:",
                "sta: puzzle screen transition switch is on, " + curScreenIsPuzzle + " - " + currentScreen + " - " + previousScreenIsPuzzle + " - " + previousScreen + " - " + screenTransitionAdsRuntime.eligibleScreensData[previousScreen]
            )

            if (previousScreenIsPuzzle && screenTransitionAdsRuntime.eligibleScreensData.containsKey(currentScreen)) {
                val eligibility = screenTransitionAdsRuntime.eligibleScreensData[currentScreen]
                // Leaving a puzzle means entering currentScreen, so its entry codes 0 or 2
                // qualify; the mirror branch below accepts the exit codes 1 or 2 of the screen
                // being left.
                transitionPossible = (eligibility == 0 || eligibility == 2)
                trackTransitionEligibility(
                    currentScreen,
                    transitionPossible,
                    previousScreen
                )
            } else if (curScreenIsPuzzle && screenTransitionAdsRuntime.eligibleScreensData.containsKey(previousScreen)) {
                val eligibility = screenTransitionAdsRuntime.eligibleScreensData[previousScreen]
                transitionPossible = (eligibility == 1 || eligibility == 2)
                trackTransitionEligibility(
                    currentScreen,
                    transitionPossible,
                    previousScreen
                )
            }
        }

        // Case 2: Global screens configuration
        else if (screenTransitionAdsRuntime.eligibleScreensData.containsKey(currentScreen) && screenTransitionAdsRuntime.eligibleScreensData.containsKey(
                previousScreen
            )
        ) {
            // This branch is reached only when both screens are map keys; a pair with one unknown
            // non-puzzle screen skips both branches and returns false.
            if (!screenTransitionAdsRuntime.otherScreensTransitionSwitch) {
                Logger2.d("Feature:", "sta: other screen transition switch is off")
                return false
            }

            // currentScreenEligibility holds the code of previousScreen, the screen being left,
            // and nextScreenEligibility holds that of currentScreen. Example: home=1 → shop=0 is
            // allowed from either side; shop=-1 returns false first.
            val currentScreenEligibility = screenTransitionAdsRuntime.eligibleScreensData[previousScreen]
            val nextScreenEligibility = screenTransitionAdsRuntime.eligibleScreensData[currentScreen]
            // discarding if current screen is globally ineligible
            if (nextScreenEligibility != null && nextScreenEligibility == -1) {
                trackTransitionEligibility(currentScreen, false, previousScreen)
                return false
            }

            // Case 2a: Current screen can show ads on exit (value = 1)
            val curScreenAdsEligibility =
                currentScreenEligibility != null && (currentScreenEligibility == 1 || currentScreenEligibility == 2)

            // Case 2b: Next screen can show ads on entry (value = 0)
            val nextScreenAdsEligibility =
                nextScreenEligibility != null && (nextScreenEligibility == 0 || nextScreenEligibility == 2)

            // Transition allowed if current screen can show exit ad OR next screen can show entry ad
            transitionPossible = curScreenAdsEligibility || nextScreenAdsEligibility

            trackTransitionEligibility(currentScreen, transitionPossible, previousScreen)
        }

        Logger2.d("Feature:", "sta: isCurTransitionEligible: $transitionPossible")
        return transitionPossible
    }

    /**
     * Whether the screen transition ads feature is eligible
     *
     * @return true if eligible, false otherwise
     */
    val featureEligibility: Boolean
        get() = eligible

    /**
     * Reset eligibility
     */
    fun resetFeatureEligibility() {
        eligible = false
    }

    /**
     * Loads the runtime and updates eligibility once
     */
    override suspend fun initialize() {
        // If the runtime fails to load, initialized stays false and a later call retries. A loaded
        // runtime marks it done even when updateEligibility leaves the feature ineligible.
        if (initialized) {
            return
        }
        if (!loadRuntime()) {
            return
        }
        updateEligibility()
        initialized = true
    }

    fun onAppPause() {
        // Persists the counters on pause; nothing is written while ineligible, because saveData
        // checks eligible first.
        saveData()
    }

    /**
     * Anything that requires a day check and reset goes here
     *
     *
     * Anything that is expected to run as a cleanup after each calendar day change
     */
    private fun checkAndUpdateFeatureEligibility() {
        try {
            // On the first session of a day the counters are zeroed and saved, and the load below
            // is skipped; on other sessions the stored counters are loaded.
            if (AdmonMediation.instance.applicationData.firstSessionOfTheDay) {
                resetDataOnDayChange()
            }
            if (!dataResetToday) {
                load(primitiveSettings!!)
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "sta: checkAndUpdateFeatureEligibility", e)
        }
    }

    /**
     * Handle screen change
     *
     * @param currentScreen        The new screen name
     * @param isCurScreenPopup     Whether current screen is a popup
     * @param previousScreen       The previous screen name
     * @param isExpectingPopup     Whether a popup is expected next
     * @param isAdFlowActive       Whether an ad flow is active
     * @param isRewardFlowActive   Whether a reward flow is active
     */
    suspend fun onScreenChange(
        currentScreen: String,
        isCurScreenPopup: Boolean,
        previousScreen: String,
        isExpectingPopup: Boolean,
        isAdFlowActive: Boolean,
        isRewardFlowActive: Boolean
    ) {
        // Returning first means no screen state, count or schedule changes while the feature is
        // ineligible.
        if (!eligible) {
            return
        }

        // update screen transition count
        if (screenTransitionAdsRuntime.eligibleScreensData.containsKey(currentScreen) && this.currentScreen != currentScreen) {
            // Counts only entries to map-listed screens that differ from the stored non-popup
            // screen. This runs before the show check, so the change that brings the count to zero
            // can itself show. Example: with threshold 2 after an ad, the first change (2→1)
            // blocks and the second (1→0) passes.
            updateTransitionCount(false)
        }

        // reset if last expected transition is not shown for some reason
        if (!isCurScreenPopup && expectingPopup && showScheduled) {
            Logger2.d(
                "Feature:",
                "sta: onScreenChange reset show schedule isCurScreenPopup - wasExpectingPopup: " + isCurScreenPopup + " - " + expectingPopup
            )
            // A non-popup screen arrived while the last call predicted a popup, so the held show
            // is dropped and this transition is judged afresh below.
            showScheduled = false
        }

        // Update current screen state
        if (!isCurScreenPopup) {
            this.currentScreen = currentScreen
        } else if (showScheduled) {
            // A held show survives a popup only if the popup arrives by popupExpiry and is listed
            // in popUpConsiderationVals. A late popup drops it silently; an unlisted one drops it
            // and tracks a failure under the popup's name.
            if (expectingPopup && popupExpiry < AdUtils.getCurrentTimestamp()) {
                showScheduled = false
            } else if (expectingPopup && !screenTransitionAdsRuntime.popUpConsiderationVals
                    .contains(currentScreen)
            ) {
                Logger2.d(
                    "Feature:",
                    "sta: onScreenChange reset show schedule unmatched popup: $currentScreen"
                )
                showScheduled = false
                TrackingManager.getInstance().track(
                    "ad_tracking_max",
                    "screen_transition",
                    "transition_eligibility_fail",
                    "$previousScreen@$currentScreen",
                    currentScreen,
                    "",
                    ""
                )
            }
        }

        // Overwritten only after the checks above have used the previous call's prediction.
        expectingPopup = isExpectingPopup
        // Example: a prediction at timestamp 100 gives expiry 102, and a popup reported at 103
        // fails the expiry check in the next call.
        popupExpiry = if (isExpectingPopup) AdUtils.getCurrentTimestamp() + 2 else -1L

        // Schedule show if transition is eligible
        if (!showScheduled && !isAdFlowActive && !isRewardFlowActive && !isCurScreenPopup) {
            // Only a non-popup screen outside ad and reward flows starts a new schedule. A held
            // schedule is not re-evaluated, so a show carried through a popup fires with this
            // call's screens, not with the pair that scheduled it.
            showScheduled = isCurTransitionEligible(previousScreen, currentScreen)
        }

        Logger2.d("Feature:", "sta: onScreenChange isShowScheduled: $showScheduled")

        // Don't show if we're expecting a popup or already in popup
        if (isExpectingPopup || isCurScreenPopup) {
            Logger2.d(
                "Feature:",
                "sta: onScreenChange expecting popup or current screen is popup, isShowScheduled: $showScheduled"
            )
            // Returning here leaves showScheduled set, which is how a pending show is carried past
            // an expected popup.
            return
        }

        // Show ad at eligible transition
        if (showScheduled) {
            // checkAndShowAd may decline, but the schedule is cleared either way, so a failed
            // trigger is not retried on the next screen.
            checkAndShowAd(previousScreen, currentScreen)
            showScheduled = false
        }
    }

    /**
     * Track transition eligibility changes
     */
    private fun trackTransitionEligibility(
        currentScreen: String,
        transitionPossible: Boolean,
        previousScreen: String
    ) {
        // Only failures are tracked, with previous@current as the value and the fixed label
        // screen_switch.
        if (!transitionPossible) {
            TrackingManager.getInstance().track(
                "ad_tracking_max",
                "screen_transition",
                "transition_eligibility_fail",
                "$previousScreen@$currentScreen",
                "screen_switch",
                "",
                ""
            )
        }
    }

    /**
     * Update transition count
     */
    private fun updateTransitionCount(eligibleTransition: Boolean) {
        // true restarts the countdown at transitionFreqThreshold after an ad; false decrements it
        // and holds it at zero.
        if (eligibleTransition) {
            // set the number of transitions after which the next ad can show
            transitionCount = screenTransitionAdsRuntime.transitionFreqThreshold
        } else if (transitionCount > 0) {
            transitionCount--
        } else {
            transitionCount = 0
        }
        Logger2.d("Feature:", "sta: transition count $transitionCount")
    }

    /**
     * Check whether conditions to show screen transition ads are met
     */
    private fun checkTriggerConditions(previousScreen: String, currentScreen: String): Boolean {
        // All checks run even after one fails, so every reason is collected. triggerData holds a
        // 0/1 flag for each of the 11 checks and triggerVal the matching detail; both are joined
        // with @ into one trigger_fail event.
        if (!eligible) {
            return false
        }

        // A full-screen ad already playing returns false without any tracking.
        if (AdmonMediation.instance.mediation.isAnyFullScreenAdPlaying()) {
            return false
        }

        val triggerData = Array(11) { "0" }

        val triggerVal = Array(11) { "0" }

        var satisfied = true

        // check cooldown - interval from the last full-screen ad
        val interIntervalCooldown =
            AdmonMediation.instance.getTimeSinceLastClose(7)
        val cooldownVal = screenTransitionAdsRuntime.screenTransitionAdsCooldown
        var coolDownLeft =
            cooldownVal.toLong() - interIntervalCooldown
        Logger2.d(
            "Feature:",
            "sta: checkTriggerConditions: screen transition cooldown left $coolDownLeft"
        )
        // A cooldown of -1 disables this check; otherwise it blocks while the elapsed time is at
        // most the cooldown. Example: cooldown 30 with 12 elapsed blocks and records 18, and 30
        // elapsed still blocks with 0. The next five cooldowns follow the same rule.
        if (cooldownVal != -1 && interIntervalCooldown <= cooldownVal) {
            satisfied = false
            triggerData[0] = "1"
            triggerVal[0] = coolDownLeft.toString()
        }

        // check cooldown - app open ads needs to wait for the cooldown time before showing again
        val appOpenInterval =
            AdmonMediation.instance.getTimeSinceLastClose(4)
        val appOpenCooldownVal = screenTransitionAdsRuntime.appOpenAdsCooldown
        coolDownLeft = appOpenCooldownVal.toLong() - appOpenInterval
        Logger2.d(
            "Feature:",
            "sta: checkTriggerConditions: app open cooldown left $coolDownLeft"
        )
        if (appOpenCooldownVal != -1 && appOpenInterval <= appOpenCooldownVal) {
            satisfied = false
            triggerData[1] = "1"
            triggerVal[1] = coolDownLeft.toString()
        }

        // check cooldown between audio ads and other ads
        val audioAdInterval =
            AdmonMediation.instance.getTimeSinceLastClose(6)
        val audioAdCooldownVal = screenTransitionAdsRuntime.audioAdsCooldown
        coolDownLeft = audioAdCooldownVal.toLong() - audioAdInterval
        Logger2.d(
            "Feature:",
            "sta: checkTriggerConditions: audio ad cooldown left $coolDownLeft"
        )
        if (audioAdCooldownVal != -1 && audioAdInterval <= audioAdCooldownVal) {
            satisfied = false
            triggerData[2] = "1"
            triggerVal[2] = coolDownLeft.toString()
        }

        // check cooldown between ITIs
        val itIntervalCooldown =
            AdmonMediation.instance.getTimeSinceLastClose(1)
        val itCooldownVal = screenTransitionAdsRuntime.itAdsCooldown
        coolDownLeft = itCooldownVal.toLong() - itIntervalCooldown
        Logger2.d("Feature:", "sta: checkTriggerConditions: it ad cooldown left $coolDownLeft")
        if (itCooldownVal != -1 && itIntervalCooldown <= itCooldownVal) {
            satisfied = false
            triggerData[3] = "1"
            triggerVal[3] = coolDownLeft.toString()
        }

        // check cooldown between screen transition and rewarded ads
        val rvAdsCooldown =
            AdmonMediation.instance.getTimeSinceLastClose(3)
        val rvAdsCooldownVal = screenTransitionAdsRuntime.rvAdsCooldown
        coolDownLeft = rvAdsCooldownVal.toLong() - rvAdsCooldown
        Logger2.d("Feature:", "sta: checkTriggerConditions: rv ad cooldown left $coolDownLeft")
        if (rvAdsCooldownVal != -1 && rvAdsCooldown <= rvAdsCooldownVal) {
            satisfied = false
            triggerData[4] = "1"
            triggerVal[4] = coolDownLeft.toString()
        }

        // check cooldown between screen transition ad and mid-puzzle ads
        val midPuzzleCooldown =
            AdmonMediation.instance.getTimeSinceLastClose(5)
        val midPuzzleCooldownVal = screenTransitionAdsRuntime.midPuzzleAdsCooldown
        coolDownLeft = midPuzzleCooldownVal.toLong() - midPuzzleCooldown
        Logger2.d(
            "Feature:",
            "sta: checkTriggerConditions: mid puzzle ad cooldown left $coolDownLeft"
        )
        if (midPuzzleCooldownVal != -1 && midPuzzleCooldown <= midPuzzleCooldownVal) {
            satisfied = false
            triggerData[5] = "1"
            triggerVal[5] = coolDownLeft.toString()
        }

        // check puzzle gap not satisfied
        Logger2.d("Feature:", "sta: checkTriggerConditions: puzzle gap $puzzleGap")
        // Blocks only once a puzzle clear has reset adsSeen to 0 while puzzleGap is still
        // positive. Example with configured gap 2: an ad sets gap 3 and seen 1; clears then take
        // gap to 2, 1 and 0 with seen 0, so the first two block and the third allows.
        if (puzzleGap > 0 && adsSeen <= 0) {
            satisfied = false
            triggerData[6] = "1"
            triggerVal[6] = puzzleGap.toString()
        }

        // check frequency capping
        Logger2.d("Feature:", "sta: checkTriggerConditions: ads seen $adsSeen")
        // adsSeen is zeroed by eligible puzzle clears and by day resets, so the cap counts ads
        // since the later of those.
        if (adsSeen >= screenTransitionAdsRuntime.maxScreenTransitionAds) {
            satisfied = false
            triggerData[7] = "1"
            triggerVal[7] = adsSeen.toString()
        }

        // check if transition count still more than 0
        Logger2.d("Feature:", "sta: checkTriggerConditions: transition count $transitionCount")
        if (transitionCount > 0) {
            satisfied = false
            triggerData[8] = "1"
            triggerVal[8] = transitionCount.toString()
        }

        // check if an ad is available to show
        val adAvailable =
            AdmonMediation.instance.mediation.isScreenTransitionAdsAvailable()
        Logger2.d("Feature:", "sta: checkTriggerConditions: ad available $adAvailable")
        if (!adAvailable) {
            satisfied = false
            triggerData[9] = "1"
            triggerVal[9] = "0"
        }

        // check for one time payer
        val props = AdmonMediation.instance.applicationData

        val calendarDay: Int = props.calendarDay
        val isOneTimePayer: Boolean = props.payerStatus
        // eligibleDiff index 0 applies to payers and index 1 to everyone else; the list must hold
        // at least two entries.
        val minDiffVal = run {
            val eligibleDiffVals: List<Int> =
                screenTransitionAdsRuntime.eligibleDiff
            eligibleDiffVals[if (isOneTimePayer) 0 else 1]
        }
        val noAdsUserStatus =
            AdmonMediation.instance.featureController.historicalClient.userNoAdsStatus
        Logger2.d(
            "Feature:",
            "sta: checkTriggerConditions: pnp: calendar - minDiff - noAdsStatus " + calendarDay + " - " + minDiffVal + " - " + noAdsUserStatus
        )
        // Failing here also switches the feature off. saveData runs first because it returns early
        // once eligible is false; eligible then stays cleared until updateEligibility passes
        // again. The detail reads payer_minDiff_day_noAds, e.g. false_3_2_false.
        if (calendarDay < minDiffVal || noAdsUserStatus) {
            saveData()
            eligible = false
            triggerData[10] = "1"
            triggerVal[10] =
                isOneTimePayer.toString() + "_" + minDiffVal + "_" + calendarDay + "_" + noAdsUserStatus
            satisfied = false
        }

        // Example: if only the ad-availability check fails, the flags are 0@0@0@0@0@0@0@0@0@1@0.
        if (!satisfied) {
            Logger2.d(
                "Feature:",
                "sta: checkTriggerConditions: not showing ad: trigger fail state " + triggerData.joinToString("@")
            )
            TrackingManager.getInstance().track(
                "ad_tracking_max",
                "screen_transition",
                "trigger_fail",
                triggerData.joinToString("@"),
                triggerVal.joinToString("@"),
                "$previousScreen@$currentScreen",
                ""
            )
            return false
        }
        return true
    }

    /**
     * Check conditions and show screen transition ad if conditions are met
     */
    private suspend fun checkAndShowAd(previousScreen: String, currentScreen: String) {
        // Eligibility, playing ads and every pacing check are evaluated here at show time, not
        // when the show was scheduled.
        if (!checkTriggerConditions(previousScreen, currentScreen)) {
            return
        }
        AdmonMediation.instance.mediation.showScreenTransitionAds()
    }

    /**
     * Handle puzzle clear events
     */
    fun onPuzzleClear(puzzleType: String) {
        if (!eligible) {
            return
        }
        // Only puzzle types listed in GameConfig.staEligiblePuzzleTypes move the counters.
        if (!GameConfig.staEligiblePuzzleTypes().contains(puzzleType)) {
            return
        }
        // Zeroing adsSeen resets the frequency cap and makes the puzzle-gap check in
        // checkTriggerConditions apply while puzzleGap stays positive.
        adsSeen = 0
        if (puzzleGap > 0) {
            puzzleGap--
        } else {
            puzzleGap = 0
        }
        Logger2.d(
            "Feature:",
            "sta: onPuzzleClear: puzzleGap - adsSeen " + puzzleGap + " - " + 0
        )
    }

    /**
     * Handle ad display events
     */
    fun onAdDisplayed() {
        if (!eligible) {
            return
        }
        // The screen_change event pairs the mediation layer's last and current sanitized screens.
        TrackingManager.getInstance().track(
            "ad_tracking_max",
            "screen_transition",
            "screen_change",
            AdmonMediation.instance.applicationData.lastSanitizeScreen + "@" + AdmonMediation.instance.applicationData.sanitizeScreen,
            "",
            "",
            ""
        )
        // set the number of transitions after which the next ad can show
        updateTransitionCount(true)
        adsSeen++
        // Reset puzzle gap
        puzzleGap = screenTransitionAdsRuntime.puzzleGap + 1
        Logger2.d(
            "Feature:",
            "sta: onAdDisplayed: puzzleGap - adsSeen " + puzzleGap + " - " + adsSeen
        )
    }

    /**
     * Save state to persistent storage
     */
    fun saveData() {
        // Only puzzleGap and adsSeen are written, under STA_PUZ_GAP and STA_SEEN; transitionCount
        // and the schedule are not persisted. Because nothing is written while ineligible, code
        // that disables the feature saves first.
        if (!eligible) {
            return
        }
        try {
            primitiveSettings!!.putInt("STA_PUZ_GAP", puzzleGap)
            primitiveSettings!!.putInt("STA_SEEN", adsSeen)
            Logger2.d(
                "Feature:",
                "sta: data saved: puzzleGap - adsSeen " + puzzleGap + " - " + adsSeen
            )
        } catch (e: Exception) {
            Logger2.e("Feature:", "sta: Could not parse save data", e)
        }
    }

    /**
     * Reset state on day change
     */
    private fun resetDataOnDayChange() {
        if (!eligible) {
            return
        }
        // The zeroed values are saved at once so that a later load cannot restore the previous
        // day's counts.
        puzzleGap = 0
        adsSeen = 0
        saveData()
        dataResetToday = true
        Logger2.d("Feature:", "sta: resetting data on day change")
    }

    /**
     * This getter and the other config getters below read the runtime without checking eligible;
     * appOpenReloadAdUnitCount and itAdsEligibility are the exceptions.
     */
    val appOpenReloadAdUnits: List<String>
        /**
         * Gets the app open as screen transition ad reload ad unit IDs
         */
        get() = screenTransitionAdsRuntime.appOpenReloadAdUnits

    val appOpenAsStaReloadCpmThreshold: Double
        /**
         * Gets the CPM threshold for reloading app open as screen transitions
         */
        get() = screenTransitionAdsRuntime.appOpenReloadCpmThreshold

    val appOpenReloadAdUnitCount: Int
        /**
         * Gets the app open as screen transition ad reload count
         */
        get() = if (!eligible) 0 else screenTransitionAdsRuntime.appOpenReloadCount

    val itAdsEligibility: Boolean
        /**
         * Checks if it ads are eligible to show
         */
        get() = if (!eligible) false else itAdsEligible

    /**
     * A new two-element array is built on each read, so callers cannot change the config through
     * it.
     */
    val itCompareMultipliers: DoubleArray
        /**
         * Gets IT ad comparison multipliers
         */
        get() = doubleArrayOf(
            screenTransitionAdsRuntime.itCompareMultiplier1,
            screenTransitionAdsRuntime.itCompareMultiplier2
        )

    /**
     * Variant 0 ends loading with false, and variants 1 and 2 each read their own runtime string.
     * The parse result, the raw string and the config's string form go to FeatureHealth, and the
     * parse result is returned so that initialize can stop on failure.
     */
    override fun loadRuntime(): Boolean {
        // get experiment type
        var runtimeData = "" // stores runtime data for the experiment
        when (AdmonMediation.instance.admonConfig.getExperimentVariant("admon_screen_transition_ads")) {
            0 -> {
                Logger2.d("Feature:", "sta: Feature in control, returning")
                return false
            }

            1 -> runtimeData = AdmonMediation.instance.admonConfig.getRuntime("admon_sta_set1")

            2 -> runtimeData = AdmonMediation.instance.admonConfig.getRuntime("admon_sta_set2")
        }
        // The fresh config replaces any previous one before parsing, so it is replaced even when
        // loadRuntimes fails.
        screenTransitionAdsRuntime = RuntimeConfig()
        val runtimePassed = screenTransitionAdsRuntime.loadRuntimes(runtimeData)
        FeatureHealth.checkRuntime(
            "ScreenTransition",
            runtimePassed,
            runtimeData,
            screenTransitionAdsRuntime.toString()
        )
        return runtimePassed
    }

    /**
     * Refreshes only itAdsEligible; the main eligible flag is not re-evaluated here.
     */
    fun onPayerStatusUpdate() {
        itAdsEligible = FeatureEligibility.isPayerEligibleDiffEligible(screenTransitionAdsRuntime.itCompareEligibleDiff)
    }

    fun getRewardValue(): Int {
        return screenTransitionAdsRuntime.rewardValue
    }

    val rewardFlowSwitch: Boolean
        get() = screenTransitionAdsRuntime.rewardFlow


    fun getShowCallDelayVal(): Int {
        return screenTransitionAdsRuntime.showCallDelay
    }

    val splashScreenSwitch: Boolean
        /**
         * Returns feature flag to show ads on splash screen or not
         */
        get() = screenTransitionAdsRuntime.splashScreenSwitch

    /**
     * Check and update eligibility
     */
    override suspend fun updateEligibility() {
        // A no-ads user returns before any health report, and eligible keeps its current value.
        if (AdmonMediation.instance.featureController.historicalClient.userNoAdsStatus) {
            return
        }
        var properties = ""
        val builder = StringBuilder()
        // This local shadows the field. this.eligible is set only after both checks pass, and this
        // method never sets it false.
        var eligible = true
        val eligibleVals: List<Int> = listOf(
            screenTransitionAdsRuntime.eligibleDiff[0],
            screenTransitionAdsRuntime.eligibleDiff[1]
        )
        val payerStatus: Boolean =
            FeatureEligibility.isPayerEligibleDiffEligible(
                eligibleVals
            )
        if (!payerStatus) {
            eligible = false
            properties += "calendar_day@"
            builder.append(AdmonMediation.instance.applicationData.calendarDay)
                .append("@")
        }

        // A puzzle number of -1 fails the puzzle check without consulting minPuzzle. Each failed
        // check appends to both strings; e.g. both failing on day 3 at puzzle 5 gives
        // calendar_day@puzzle_num@ and 3@5@.
        if (AdmonMediation.instance.applicationData.puzzle != -1) {
            if (!FeatureEligibility.isUserPuzzleNumEligible(
                    screenTransitionAdsRuntime.minPuzzle
                )
            ) {
                eligible = false
                properties += "puzzle_num@"
                builder.append(AdmonMediation.instance.applicationData.puzzle)
                    .append("@")
            }
        } else {
            eligible = false
            properties += "puzzle_num@"
            builder.append(AdmonMediation.instance.applicationData.puzzle)
                .append("@")
        }

        val data = builder.toString()
        FeatureHealth.checkEligibility("ScreenTransition", eligible, properties, data)

        if (!eligible) {
            return
        }

        this.eligible = true
        Logger2.d("Feature:", "sta: Feature eligible")

        // Starting at the threshold means even the first ad must wait for that many counted screen
        // changes.
        transitionCount = screenTransitionAdsRuntime.transitionFreqThreshold
        // The settings handle must be assigned before checkAndUpdateFeatureEligibility, which uses
        // it for the day reset and for load.
        this.primitiveSettings = AdmonStore.getInstance().primitiveSettings
        itAdsEligible = FeatureEligibility.isPayerEligibleDiffEligible(screenTransitionAdsRuntime.itCompareEligibleDiff)
        checkAndUpdateFeatureEligibility()
    }

    /**
     * Load state from persistent storage
     */
    fun load(primitiveSettings: PrimitiveSettings) {
        // Missing keys default to 0, meaning no gap and no ads seen; stored values replace the
        // in-memory ones without any range check.
        puzzleGap = primitiveSettings.getInt("STA_PUZ_GAP", 0)
        adsSeen = primitiveSettings.getInt("STA_SEEN", 0)
        Logger2.d("Feature:", "sta: load: puzzleGap $puzzleGap")
        Logger2.d("Feature:", "sta: load: numAdsSeenOnAPuzzle $adsSeen")
    }
}

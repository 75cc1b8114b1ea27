/*
 * Force-closes full-screen ads using per-placement timings read from experiment runtimes.
 * initialize calls loadRuntime, which walks the experiment list and fills placementForceCloseTimes
 * and placementExcludeNetworks for each placement whose close types are eligible. When an ad is
 * shown, forceCloseCurrentAd looks up the timing for the ad's placement, ad type and attempt
 * index, then schedules up to three jobs: a 15-second grant approval (placement 3 only), a
 * force-close timer and an X button display. tryCloseCurrentAd closes the ad only when every gate
 * is satisfied, whichever event arrives last. onAdHidden cancels all jobs and resets the flags, so
 * each ad starts from a clean state.
 */
package ads.forceclose

import feature.FeatureModule
import config.AdConfig
import ad.game.config.AdNetworkConfig
import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import app.health.FeatureHealth
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlinx.coroutines.Job

private const val TAG = "Feature:"

class ForceCloseController : FeatureModule {
    /**
     * Pending job that sets isGrantApproved after 15000 ms for placement 3. It is replaced on each
     * forceCloseCurrentAd call and cancelled by onUserRewarded and onAdHidden.
     */
    @Volatile
    private var grantApprovalJob: Job? = null

    /**
     * Pending force-close timer. onUserRewarded treats a non-null value as proof that normal close
     * was scheduled for the current ad. The field stays non-null after the job fires, until
     * onAdHidden clears it.
     */
    @Volatile
    private var forceCloseTimerJob: Job? = null

    @Volatile
    private var xButtonJob: Job? = null

    /**
     * Close gate. For placements other than 3 it is set as soon as a normal-close time is found.
     * For placement 3 it is set after the 15-second delay or on reward.
     */
    @Volatile
    var isGrantApproved: Boolean = false

    /**
     * Only has an effect on Android, where a clicked ad is never force-closed. Reset only by
     * onAdHidden.
     */
    @Volatile
    var isAdClicked: Boolean = false

    @Volatile
    var isForceCloseTimerReached: Boolean = false
    /**
     * Set before the feature switch is checked, so a later initialize call does nothing even when
     * the feature was switched off the first time.
     */
    private var isInitialized: Boolean = false
    /**
     * Set only after the iOS hardcoded-off check passes. trackForceCloseAttempt reads it, and
     * onAdHidden clears it.
     */
    private var currentAdUnit: AdUnitData? = null
    /**
     * Keys are "<placement>_<runtime key>", as written by storeForceCloseTimes. Each value is a
     * list indexed by attempt. Normal-close entries are seconds. Entries under keys ending in
     * "_x_button" are "show^countdown" pairs.
     */
    private var placementForceCloseTimes: MutableMap<String, List<String>> = mutableMapOf()
    /**
     * Keys are "<placement>_normal_close" or "<placement>_x_button_close", written only when that
     * close type was eligible at load. A missing key makes isNetworkEligible return false.
     */
    private var placementExcludeNetworks: MutableMap<String, List<String>> = mutableMapOf()
    /**
     * Accumulated across loadRuntime calls with "@" separators and never cleared.
     */
    private var runtimeFlags: String = ""
    private var runtimeDetails: String = ""

    // ========================= Private ====================================

    private fun logGrantApprovalScheduleError(e: Exception) {
        Logger2.e(TAG, "forceCloseButton: ${this::class.java.simpleName}: exception while scheduling grant approval ad on force close $e")
    }

    private fun logForceCloseTimerScheduleError(e: Exception) {
        Logger2.e(TAG, "forceCloseButton: ${this::class.java.simpleName}: exception while scheduling force close timer reached ad on force close $e")
    }

    private fun logXButtonScheduleError(e: Exception) {
        Logger2.e(TAG, "forceCloseButton: ${this::class.java.simpleName}: exception while scheduling x buttons how call$e")
    }

    /**
     * Runs from the grant-approval job, from the timer job and from onUserRewarded. Whichever of
     * these sets the last gate triggers the close. The snapshots feed only the log line, and the
     * check below reads the fields again.
     */
    private fun tryCloseCurrentAd() {
        val isAdClickedSnapshot = isAdClicked
        val isGrantApprovedSnapshot = isGrantApproved
        val isForceCloseTimerReachedSnapshot = isForceCloseTimerReached

        Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: canCloseCurrentAd() called - isAdClicked: $isAdClickedSnapshot, isGrantApproved: $isGrantApprovedSnapshot, onForceCloseTimerReached: $isForceCloseTimerReachedSnapshot, isFullAdPlaying: ${AdmonMediation.instance.mediation.isAnyFullScreenAdPlaying()}")

        // Any one of these returns without closing. For example, on iOS with grant approved, the
        // timer reached and a full-screen ad playing, the close proceeds even if the ad was
        // clicked.
        if ((AdUtils.isAndroid() && isAdClicked) || !isGrantApproved || !isForceCloseTimerReached || !AdmonMediation.instance.mediation.isAnyFullScreenAdPlaying()) {
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: conditions not met for closing ad")
            return
        }

        try {
            ForceCloseButton.closeCurrentAd()
        } catch (e: Exception) {
            Logger2.e(TAG, "forceCloseButton: ${this::class.java.simpleName}: exception while closing the current ad " + e)
        }
    }


    // ========================= Public ====================================
    fun forceCloseCurrentAd(adUnit: AdUnitData, attempt: Int) {
        try {
            val gamePlacement = adUnit.gamePlacement
            val mediationAdType = adUnit.mediationAdType
            val network = adUnit.loadedNetwork

            // Returns before currentAdUnit is assigned, so trackForceCloseAttempt will not see an
            // ad from a hardcoded-off network.
            if (AdUtils.isIOS() && AdNetworkConfig.FORCE_CLOSE_IOS_NETWORKS_HARDCODED_OFF.contains(AdUtils.sanitizeData(network.lowercase()))) {
                Logger2.d(TAG, "ForceClose: networks is hardcoded off for force close $network")
                return
            }

            currentAdUnit = adUnit

            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: forceCloseCurrentAd() called with gamePlacement: $gamePlacement, mediationAdType: $mediationAdType, network: $network, index: $attempt")

            // If either abbreviation is missing, the template inserts "null" into the key. No
            // configured key then matches, and the check below returns.
            val placementType = AdNetworkConfig.PLACEMENT_TYPE_ABBREVIATIONS[gamePlacement]
            val adTypeAbbr = AdNetworkConfig.AD_TYPE_ABBREVIATIONS[mediationAdType]
            val normalKey = "${placementType}_$adTypeAbbr"
            val xButtonKey = "${normalKey}_x_button"

            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: generated keys - normal: $normalKey, xButton: $xButtonKey")

            // Continues if either key exists. Each close type still has its own eligibility check
            // below, and its own key may be absent.
            if (!placementForceCloseTimes.containsKey(normalKey) && !placementForceCloseTimes.containsKey(xButtonKey)) {
                Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: no force close configuration found for keys: $normalKey or $xButtonKey")
                return
            }

            // Both checks read placementExcludeNetworks. A close type that was ineligible at load
            // has no entry there, so it is skipped here as well.
            val isEligibleForForceCloseType = isNetworkEligible(gamePlacement, network, "normal_close")
            val isEligibleForForceCloseXButton = isNetworkEligible(gamePlacement, network, "x_button_close")

            if (isEligibleForForceCloseType) {
                // The attempt indexes the per-attempt list. With ["10","-1"], attempt 0 gives 10
                // seconds, attempt 1 gives -1, which is treated as off, and attempt 2 gives null.
                // A non-numeric entry also gives null, and nothing is scheduled.
                val forceCloseTime = placementForceCloseTimes[normalKey]?.getOrNull(attempt)?.toIntOrNull()

                Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: force close time for key $normalKey at index $attempt: $forceCloseTime")

                if (forceCloseTime != null && forceCloseTime != -1) {
                    if (gamePlacement == 3) {
                        // Cancelling the earlier job keeps a stale one from a previous attempt
                        // from setting the flag on its own schedule.
                        grantApprovalJob?.cancel()
                        grantApprovalJob = null
                        grantApprovalJob = TaskScheduler.scheduleTask({
                            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: grant approved runnable executed")
                            isGrantApproved = true
                            tryCloseCurrentAd()
                        }, 15000L, { e: Exception ->
                            logGrantApprovalScheduleError(
                                e
                            )
                        })
                    } else {
                        isGrantApproved = true
                    }

                    forceCloseTimerJob?.cancel()
                    forceCloseTimerJob = null
                    // The delay is in milliseconds, e.g. 10 seconds becomes 10000 ms. Multiplying
                    // by a Long keeps the product from overflowing Int.
                    Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: scheduling force close ad runnable with delay: ${forceCloseTime * 1000L}ms")

                    forceCloseTimerJob = TaskScheduler.scheduleTask({
                        Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: force close timer reached")
                        isForceCloseTimerReached = true
                        tryCloseCurrentAd()
                    }, forceCloseTime * 1000L, { e: Exception ->
                        logForceCloseTimerScheduleError(
                            e
                        )
                    })
                }
            }

            if (isEligibleForForceCloseXButton) {
                // The entry is split on "^": the first part is the show delay in seconds, the
                // second is the countdown. For example, "5^3" shows the button after 5000 ms with
                // countdown 3. An entry without "^" gives a null countdown and lands in the
                // invalid branch.
                val xButtonShowTime = placementForceCloseTimes[xButtonKey]?.getOrNull(attempt)?.split("^")?.getOrNull(0)?.toIntOrNull()
                val xButtonCountDown = placementForceCloseTimes[xButtonKey]?.getOrNull(attempt)?.split("^")?.getOrNull(1)?.toIntOrNull()

                Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: x button show time: $xButtonShowTime, countdown: $xButtonCountDown")

                if (xButtonShowTime != null && xButtonCountDown != null && xButtonShowTime != -1 && xButtonCountDown != -1) {
                    xButtonJob?.cancel()
                    xButtonJob = null
                    xButtonJob = TaskScheduler.scheduleTask({
                        Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: showing x button with countdown: $xButtonCountDown")
                        // The X button is scheduled independently of the three close gates and of
                        // isAdClicked.
                        ForceCloseButton.showForceCloseXButton(xButtonCountDown, adUnit, xButtonShowTime)
                    }, xButtonShowTime * 1000L, { e: Exception ->
                        logXButtonScheduleError(
                            e
                        )
                    })
                } else {
                    Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: invalid x button timing, xButtonShowTime = $xButtonShowTime xButtonCountDown = $xButtonCountDown")
                }
            }
        } catch (e: Exception) {
            // Jobs scheduled before the exception stay active. The error is also reported through
            // logException.
            Logger2.e(TAG, "forceCloseButton: ${this::class.java.simpleName}: exception in forceCloseCurrentAd $e")
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun getAdCloseType(): Int {
        // Returns the native close type unchanged. getDidForceCloseAd and trackForceCloseAttempt
        // interpret the same value.
        return ForceCloseButton.getDidForceCloseAdNative()
    }

    fun getDidForceCloseAd(): Boolean {
        val adClosedType = ForceCloseButton.getDidForceCloseAdNative()
        // Only 0 and 1 count as force-closed. Any other native value means no force close.
        return adClosedType == 0 || adClosedType == 1
    }

    fun getPlacementsForceCloseTimeMap(): Map<String, List<String>> {
        // Returns the live mutable map behind a read-only type, so it reflects later loads.
        return placementForceCloseTimes
    }

    fun checkPayerEligibility(payerRuntimeList: List<*>): Boolean {
        // Entry 0 applies to payers and entry 1 to non-payers, and a zero blocks that group. For
        // example, [0,1] returns false for a payer and true for a non-payer. A non-Number entry
        // throws ClassCastException, which this method does not catch.
        if (payerRuntimeList.size != 2) {
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: payer runtime size is not 2, returning false")
            return false
        }
        val payerStatus = AdmonMediation.instance.applicationData.payerStatus
        return (!payerStatus || (payerRuntimeList[0] as Number).toInt() != 0) &&
                (payerStatus || (payerRuntimeList[1] as Number).toInt() != 0)
    }

    fun isNetworkEligible(gamePlacement: Int, network: String, closeType: String): Boolean {
        return try {
            val placementAbbreviation = AdNetworkConfig.PLACEMENT_TYPE_ABBREVIATIONS[gamePlacement]
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: checking network eligibility for gamePlacement: $placementAbbreviation, network: $network, closeType: $closeType")

            val networkExcludeKey = "${placementAbbreviation}_${closeType}"
            // Per the field's rules, a missing list means the close type was not eligible at load.
            // The method then returns false rather than treating every network as allowed.
            val networkExcludeList = placementExcludeNetworks[networkExcludeKey]

            if (networkExcludeList == null) {
                Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: no exclude networks config found for key: $networkExcludeKey")
                return false
            }

            // The network name is lowercased and mapped to its abbreviation, falling back to the
            // lowercased name. The exclude lists must use the same form.
            val networkAbbreviation = AdNetworkConfig.NETWORK_NAMES_ABBREVIATIONS[network.lowercase()] ?: network.lowercase()
            val isExcluded = networkExcludeList.contains(networkAbbreviation)

            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: network: $network, abbreviation: $networkAbbreviation, isExcluded: $isExcluded")
            !isExcluded
        } catch (e: Exception) {
            Logger2.e(TAG, "forceCloseButton: ${this::class.java.simpleName}: error checking network eligibility: $e")
            AdmonMediation.instance.admonConfig.logException(e)
            false
        }
    }

    override suspend fun initialize() {
        try {
            if (isInitialized) {
                Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: already initialized")
                return
            }

            isInitialized = true
            // With the switch off, loadRuntime never runs. Both maps stay empty, so
            // forceCloseCurrentAd returns at its configuration check for every ad.
            if (!AdmonMediation.instance.admonConfig.featureForceClose()) {
                Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: forceClose x button is hardcoded off")
                return
            }

            loadRuntime()
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: initialize completed")
        } catch (e: Exception) {
            // Exceptions thrown while loading runtimes, including from checkPayerEligibility, end
            // up here. Any partially filled maps are kept.
            Logger2.e(TAG, "forceCloseButton: ${this::class.java.simpleName}: initialize failed with exception", e)
        }
    }

    override suspend fun updateEligibility() {
        // Implementation empty for ForceCloseController
    }

    private fun isNormalCloseEligible(forceCloseConfig: ForceCloseConfig): Boolean {
        // Both the placement switch and the payer rule must pass.
        if (!forceCloseConfig.getPlacementSwitchRuntime()) {
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: normal Close is not eligible because of placement switch runtime")
            return false
        }

        if (!checkPayerEligibility(forceCloseConfig.getPlacementPayerFlagRuntime())) {
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: normal Close is not eligible because payer is not satisfied")
            return false
        }

        Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: normal close is eligible")
        return true
    }

    private fun isXButtonCloseEligible(forceCloseConfig: ForceCloseConfig): Boolean {
        if (!forceCloseConfig.getPlacementXButtonSwitchRuntime()) {
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: x button Close is not eligible because of placement switch runtime")
            return false
        }

        if (!checkPayerEligibility(forceCloseConfig.getPlacementXButtonPayerRuntime())) {
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: x button Close is not eligible because payer is not satisfied")
            return false
        }

        Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: x button force close is eligible")
        return true
    }

    private fun loadPlacementRuntime(position: Int, typeList: List<String>, placement: String): Pair<String, String> {
        var isEligibleForNormalClose = false
        var isEligibleForXButtonClose = false

        Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: called for placement: $placement, experiment: $position")

        // Position is the experiment variant, and 0 means control. Variant n reads typeList[n -
        // 1], so variant 2 with three runtime types reads the second one. Variant 4 with three
        // types is out of range and the placement stays off.
        val isInValidRange = position != 0 && position - 1 < typeList.size

        if (!isInValidRange) {
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: $placement is turned off")
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: either experiment is in control or placement runtimes are not enough")
            // The off marker; loadRuntime discards it, because that path runs only for position 0.
            return Pair("", "-1@-1")
        }

        val forceCloseConfig = ForceCloseConfig()
        val runtimeMap = AdmonMediation.instance.admonConfig.getRuntime(typeList[position - 1])

        val loadRuntimeResult = forceCloseConfig.loadRuntime(runtimeMap, placement)
        var runtimeFlag = ""
        var runtimeDetails = ""

        // A close type needs both a successful runtime load and passing eligibility.
        isEligibleForNormalClose = if (loadRuntimeResult.first && isNormalCloseEligible(forceCloseConfig)) true else false
        isEligibleForXButtonClose = if (loadRuntimeResult.second && isXButtonCloseEligible(forceCloseConfig)) true else false

        // Health flags are set when either close type's runtime failed to load.
        if (!loadRuntimeResult.first || !loadRuntimeResult.second) {
            runtimeFlag = "feature_runtime@"
            runtimeDetails = "runtime_load_failed_normal=${loadRuntimeResult.first}_xbutton=${loadRuntimeResult.second}@"
        }

        val eligibilityFlags = "${isEligibleForNormalClose}|${isEligibleForXButtonClose}"
        if (isEligibleForNormalClose) {
            // This entry is what isNetworkEligible later reads. Without it, the close type is
            // disabled for every network on this placement.
            placementExcludeNetworks["${placement}_normal_close"] = forceCloseConfig.placementExcludeNetworks
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: exclude networks for normal close: ${forceCloseConfig.placementExcludeNetworks}")
            // Both close types write into the same map under the same placement prefix. Keys from
            // the two runtime maps must differ, or the later write wins.
            storeForceCloseTimes(forceCloseConfig.getPlacementForceCloseTimeRuntime(), placement)
        }
        if (isEligibleForXButtonClose) {
            placementExcludeNetworks["${placement}_x_button_close"] = forceCloseConfig.placementXButtonExcludeNetworks
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: exclude networks for x button close: ${forceCloseConfig.placementXButtonExcludeNetworks}")
            storeForceCloseTimes(forceCloseConfig.getPlacementForceCloseXButtonTimeRuntime(), placement)
        }

        FeatureHealth.checkEligibility("ForceCloseV2${placement}", eligibilityFlags, runtimeFlag, runtimeDetails)
        // The second value joins the two load results without a separator, e.g. "truefalse".
        return Pair(forceCloseConfig.toString(), "${loadRuntimeResult.first}${loadRuntimeResult.second}")
    }

    override fun loadRuntime(): Boolean {
        var didFeatureLoaded = false

        // The index pairs each experiment with EXPERIMENT_LIST_TO_GAME_PLACEMENT, so the two lists
        // must stay in the same order and length.
        AdConfig.FORCE_CLOSE_V2_EXPERIMENT_LIST.forEachIndexed { index, (experimentName, typeList) ->
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: experiment = $experimentName")

            val position = AdmonMediation.instance.admonConfig.getExperimentVariant(experimentName)
            val loadPlacementRuntimeResponse = loadPlacementRuntime(position, typeList, AdConfig.EXPERIMENT_LIST_TO_GAME_PLACEMENT[index])
            val (flags, details) = loadPlacementRuntimeResponse

            // Only non-control variants add to the health strings. The feature counts as loaded
            // even if that placement's runtime failed.
            if (position != 0) {
                runtimeFlags += "$flags@"
                runtimeDetails += "$details@"
                didFeatureLoaded = true
            }
        }

        FeatureHealth.checkRuntime("ForceCloseV2", didFeatureLoaded, runtimeFlags + runtimeDetails, runtimeFlags)
        return didFeatureLoaded
    }

    private fun storeForceCloseTimes(timesList: Map<String, List<String>>, placement: String) {
        // Overwrites any existing entry with the same key.
        for ((key, value) in timesList) {
            val mediaKey = placement + "_" + key
            placementForceCloseTimes[mediaKey] = value
        }
    }

    // ==================== External Caller Methods =================================
    fun onAdHidden() {
        // Must run after every ad. Otherwise flags and jobs from the previous ad would satisfy the
        // gates for the next one.
        Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: onAdHidden() called - cancelling all runnable and resetting state")
        grantApprovalJob?.cancel()
        grantApprovalJob = null
        forceCloseTimerJob?.cancel()
        forceCloseTimerJob = null
        xButtonJob?.cancel()
        xButtonJob = null
        isGrantApproved = false
        isAdClicked = false
        isForceCloseTimerReached = false
        currentAdUnit = null
        ForceCloseButton.onAdHiddenNative()
        Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: onAdHidden() completed - all state reset")
    }

    fun onFullScreenAdClicked() {
        // Blocks force close for the rest of this ad on Android, until onAdHidden.
        isAdClicked = true
    }

    fun onUserRewarded() {
        // A reward approves the close at once and replaces the 15-second wait for placement 3.
        grantApprovalJob?.cancel()
        grantApprovalJob = null
        isGrantApproved = true

        // Check if forceCloseTimerJob exists - if not, it means force close is not eligible for this specific ad
        if (forceCloseTimerJob != null) {
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: onUserRewarded() - force close is eligible, attempting to close")
            tryCloseCurrentAd()
        } else {
            Logger2.d(TAG, "forceCloseButton: ${this::class.java.simpleName}: onUserRewarded() - force close not eligible for this ad, skipping close attempt")
        }
    }

    fun trackForceCloseAttempt() {
        try {
            if (currentAdUnit == null) {
                Logger2.e(TAG, "forceCloseButton: trackForceCloseAttempt: adUnit is null, skipping tracking")
                return
            }

            // The tracked type is 1 when the native close type is 1, otherwise 0.
            var forceCloseType = 0
            if (ForceCloseButton.getDidForceCloseAdNative() == 1) {
                forceCloseType = 1
            }

            // currentAdUnit is read several times without being copied locally. A concurrent
            // onAdHidden could null it, and the resulting exception is caught below.
            AdmonMediation.instance.mediation.track(
                "ad_tracking_max",
                AdUtils.getNameForGamePlacement(currentAdUnit!!.gamePlacement),
                "attempt",
                AdmonMediation.instance.applicationData.screen,
                forceCloseType.toString(),
                currentAdUnit!!.loadedNetwork,
                "${currentAdUnit!!.adUnitId}@${currentAdUnit!!.networkPlacement}@${currentAdUnit!!.name}"
            )
        } catch (e: Exception) {
            Logger2.e(TAG, "forceCloseButton: trackForceCloseAttempt: exception occurred: $e")
        }
    }

    fun trackXButtonView(adUnit: AdUnitData?, timeElapsed: Int) {
        try {
            if (adUnit == null) {
                Logger2.e(TAG, "forceCloseButton: trackXButtonView: adUnit is null, skipping tracking")
                return
            }

            // Routes the view either to unified tracking or to the legacy track call, never to
            // both.
            if (AdmonMediation.instance.mediation.isBelvaVoEnabled) {
                AdmonMediation.instance.featureController.unifiedTracking.xButtonViewTracking(adUnit, timeElapsed)
            } else {
                AdmonMediation.instance.mediation.track(
                    "ad_tracking_max",
                    AdUtils.getNameForGamePlacement(adUnit.gamePlacement),
                    "x_button_view",
                    AdmonMediation.instance.applicationData.screen,
                    "${AdmonMediation.instance.applicationData.sessionNumOfTheDay}@${adUnit.retryCountAtRequest}@$timeElapsed",
                    "${adUnit.loadedNetwork}@${adUnit.cpm}",
                    "${adUnit.adUnitId}@${adUnit.networkPlacement}@${adUnit.name}"
                )
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "forceCloseButton: trackXButtonView: exception occurred: $e")
        }
    }
}

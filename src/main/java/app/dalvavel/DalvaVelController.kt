/*
 * Runs a bidding loop for one ad type: it requests ads from network adapters, keeps the
 * highest-valued loaded ad and reports each step to tracking. initialize loads a runtime config
 * and checks the user's eligibility. It then creates the adapters and sends the first request once
 * their SDKs report ready, or when a 5-second fallback fires. Each request computes a CPM floor
 * from the user's historical average and the decision maker's best loaded revenue. The callbacks
 * in DalvaVelAdCallbacks decide whether a new load replaces the held ad and send loss notices to
 * the losing side. After a show ends or fails, the held ad is cleared, and a timer loop formed by
 * scheduleReloadCheck and checkReloadConditions requests again whenever the held ad falls below
 * thresholds.
 */
package app.dalvavel

import admon.model.AdUnitData
import admon.model.AdUnitInfo
import admon.model.AdUnitRv
import ads.decision.DecisionMaker
import app.health.FeatureHealth
import app.historical.HistoricalClient3
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import admon.mediation.AdmonMediation as MediationCore
import ad.game.config.PlacementIdConfig as PlacementIdHandler
import ads.dalvavel.AdEventListener
import ads.dalvavel.DalvaVelManager
import ads.dalvavel.DalvaVelRuntimeConfig
import dalvavel.DalvaVelRequest
import app.admon.identity.AdmonStore as SettingsStore
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.availableMemory
import app.net2.TaskScheduler
import java.util.Locale
import kotlin.math.max

private const val TAG = "DalvaVel:"

private const val MILLIS_IN_A_SECOND = 1000L

/**
 * Subclasses supply the runtime config text through getRuntimeString. adType picks the placement
 * names, the settings key for requestId and the tracking type of every event.
 */
abstract class DalvaVelController(
    val adType: Int,
    val historicClient: HistoricalClient3,
    val dalvaVelAdsCallback: DalvaVelManager.AdEventForwarder,
    val decisionMaker: DecisionMaker
) {

    /**
     * Time of the latest load callback. initialRequestDelay moves it into previousLoadTimestamp
     * and zeroes it, so it only reflects loads since the last request.
     */
    private var lastLoadTimestamp: Long = 0

    /**
     * Set when a load becomes the held ad and reported as toBeShownLoadTime seconds, or as an
     * empty string while zero.
     */
    private var toBeShownTimestamp: Long = 0

    /**
     * Set on display and cleared on hide; it gives adDisplayTime in grant events.
     */
    private var adDisplayTimestamp: Long = 0

    /**
     * Set after a load, after a show ends or fails, and by the initial trigger; it makes
     * initialRequestDelay label the request view_or_not_highest and reset the ad unit's retry
     * count. Every request clears it.
     */
    private var viewNotHighest: Boolean = false

    /**
     * While true, checkReloadConditions starts nothing; onAppResume clears it.
     */
    protected var appPaused: Boolean = false

    /**
     * Deep copy of the ad unit that produced the held ad. It is compared by adUnitRequestId to
     * spot a load from the same request, and it is handed to the decision maker when a newer
     * request finishes.
     */
    private var lastAdUnit: AdUnitData? = null

    /**
     * Null until initialize creates it; the many !! reads rely on isUserEligible being set only
     * after it has loaded.
     */
    protected var eligibilityConfig : DalvaVelRuntimeConfig? = null

    /**
     * Set here only by initialize after all checks pass; the request, reload and loss-notice paths
     * return early while it is false.
     */
    var isUserEligible : Boolean = false

    /**
     * Read in checkFloorAndLoad: while it is false, the session-start floor multiplier is used
     * instead of the after-load formula.
     */
    var sessionAdLoadOtherSources : Boolean = false

    /**
     * Number of network init callbacks, repeats included; checkReloadConditions starts nothing
     * while it is zero.
     */
    private var initCount: Int = 0

    /**
     * Set by initialize right after adapter creation, or by networkInitSuccess;
     * checkReloadConditions returns at once while it is false.
     */
    var allNetworksInitialized: Boolean = false
        private set

    /**
     * CPM of the held ad, with the "am" multiplier already applied; a new load must reach it to
     * replace the held ad.
     */
    var loadedRevenue : Double = 0.0

    /**
     * Floor from the last checkFloorAndLoad, in the same unit as cpm; ad units and logs get it
     * times 1000.
     */
    var requestFloor : Double = 0.0
        private set

    /**
     * Start time of the latest request, used by checkReloadRequired to space requests
     * requestInterval seconds apart.
     */
    private var lastRequestTimestamp: Long = 0

    /**
     * Outstanding adapter replies. Each load or fail callback lowers it, and the callback that
     * brings it to zero finishes the round.
     */
    protected var activeRequestCount: Int = 0

    /**
     * requestJob is the single pending reload timer, replaced on each scheduleReloadCheck;
     * timeoutJob is the first-request fallback, cancelled once every listed network reports ready.
     */
    private var requestJob: Job? = null
    private var timeoutJob : Job? = null

    private var viewTimestamp : Long = 0

    private var requestTimestamp : Long = 0

    /**
     * Load time from before the latest request, reported as lastLoadTime.
     */
    private var previousLoadTimestamp : Long = 0

    /**
     * Held in checkReloadRequired so that two callers cannot both pass the interval check there
     * and both start a request.
     */
    private val mutex = Mutex()

    /**
     * firstRequest stays true until the first initialRequestDelay finishes; it picks the
     * initial_request label and the session-start floor. readyForRequests gates
     * checkReloadConditions and is set again after each show ends.
     */
    private var firstRequest: Boolean = true
    protected var readyForRequests: Boolean = true

    /**
     * Key of the adapter holding the current ad, or empty when none is held.
     */
    var loadedNetwork: String = ""

    /**
     * Request counter. It is saved under PB_RID_<adType> on pause, restored in initialize and
     * reset to 1 in the first session of the day.
     */
    var requestId: Int = 1

    /**
     * Historical revenue per impression, refreshed before each floor and reload check; it stays
     * 1.0 until the history returns impressions.
     */
    protected var userAverageCpm = 1.0

    /**
     * floorLog, statusLog and requestType describe the latest request for reporting, the logs as
     * @-joined strings.
     */
    var floorLog = ""
        private set

    var statusLog = ""
        private set

    var requestType = ""
        private set

    /**
     * Adapters by network key; it holds only those keys from eligibleNetworks that
     * initNetworkAdapters created.
     */
    var networkAdapters : MutableMap<String,DalvaVelRequest> = mutableMapOf()
        private set

    /**
     * The order matters: the runtime must load and eligibility must pass before isUserEligible is
     * set and the delayed network setup is launched. Any earlier failure returns with
     * isUserEligible false, which leaves the gated paths inert.
     */
    open suspend fun initialize() {

        try {
            val runtimeString = getRuntimeString()
            val adTypeIdentifier = AdUtils.getIdentifierForAdType(adType)

            // A missing config is still reported to health as a failed check before returning.
            if (runtimeString.isNullOrEmpty()) {
                FeatureHealth.checkRuntime("DalvaVelIntegration_$adTypeIdentifier", false, runtimeString ?: "", "")
                return
            }

            Logger2.d(TAG, "$adType: RuntimeString: $runtimeString")

            eligibilityConfig = DalvaVelRuntimeConfig()

            // The runtime is loaded with the user's payer status and adType; a false result stops
            // setup after the health report.
            val runtimeLoaded = eligibilityConfig!!.loadRuntimes(
                runtimeString,
                historicClient.getUserPayerStatus(),
                adType
            )

            FeatureHealth.checkRuntime("DalvaVelIntegration_$adTypeIdentifier", runtimeLoaded, runtimeString, eligibilityConfig.toString())

            if (!runtimeLoaded) {
                Logger2.d(TAG, "$adType: load runtime failure, returning..")
                return
            }

            val eligibilityPassed = checkEligibility()

            if (!eligibilityPassed) {
                Logger2.d(TAG, "$adType: eligibility checking failure, returning..")
                return
            }

            // AdMob is dropped from the eligible networks on low-memory devices
            if (eligibilityConfig!!.eligibleNetworks?.contains("am") == true && availableMemory < eligibilityConfig!!.admobMinMemory) {
                eligibilityConfig!!.eligibleNetworks?.remove("am")
            }

            isUserEligible = true

            Logger2.d(TAG, "$adType: user is eligible.")

            // Network setup waits initDelay seconds, e.g. 3 gives 3000 ms, inside a launched task.
            TaskScheduler.launchDefault {
                delay(eligibilityConfig!!.initDelay * MILLIS_IN_A_SECOND)

                // Restores the saved counter so request ids keep rising across sessions; the first
                // session of the day starts again at 1.
                val lastSentRequestId = SettingsStore.getFromSettings("PB_RID_$adType")
                if (!lastSentRequestId.isNullOrEmpty())
                    requestId = Integer.parseInt(lastSentRequestId)

                if (MediationCore.getInstance().applicationData.sessionNumOfTheDay == 1) {
                    requestId = 1
                }

                initNetworkAdapters()
                // Marked initialized right after adapter creation so that the fallback below can
                // pass checkReloadConditions even if some init callbacks never arrive.
                allNetworksInitialized = true

                Logger2.d(TAG, "$adType: Network Initialization complete.")

                // Fallback: send the first request even if not every network reported its initialization
                timeoutJob = launch {
                    delay(MILLIS_IN_A_SECOND * 5)
                    // If a first request has already gone out, the fallback does nothing.
                    if (firstRequest) {
                        viewNotHighest = true
                        checkReloadConditions()
                        Logger2.d(TAG, "$adType: Initial request sending to network complete.")
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "Exception occurred", e)
        }
    }

    /**
     * Returns the runtime config text; null or empty makes initialize report failure and leave the
     * controller ineligible.
     */
    abstract fun getRuntimeString(): String?

    private fun initNetworkAdapters() {

        // Creates and initializes one adapter per eligible key, all sharing one callback object
        // bound to this controller; unknown keys are skipped. The "am" adapter is created only
        // when decisionMaker reports "am" as not enabled for adType, so networkInitSuccess can get
        // fewer callbacks than there are listed networks.
        if (!isUserEligible) return

        val callback = DalvaVelAdCallbacks()
        eligibilityConfig!!.eligibleNetworks!!.forEach { network ->
            when (network) {
                "am" -> {
                    if (!decisionMaker.admobEnabledForAdType(adType)) {
                        val adapter = DalvaVelRequest.create(callback, "am")
                        networkAdapters["am"] = adapter
                        networkAdapters["am"]?.initialize()
                    }
                }

                "im" -> {
                    val adapter = DalvaVelRequest.create(callback, "im")
                    networkAdapters["im"] = adapter
                    networkAdapters["im"]?.initialize()
                }

                "bd" -> {
                    val adapter = DalvaVelRequest.create(callback, "bd")
                    networkAdapters["bd"] = adapter
                    networkAdapters["bd"]?.initialize()
                }
            }
        }
    }

    /**
     * Runs all three checks without stopping at the first failure, so the health report lists
     * every reason; e.g. a new user outside the country list gives "dau_days@country_eligibility@"
     * with values such as "2@DE@". Any exception counts as not eligible.
     */
    private suspend fun checkEligibility(): Boolean {

        try {

            Logger2.d(TAG, "$adType: Starting Eligibility checks")
            var eligible = true
            val blockReason = StringBuilder()
            val stringValues = StringBuilder()

            val dau = MediationCore.getInstance().applicationData.calendarDay

            // Passes only when userMinDiff is set (not -1) and the calendar day count has reached
            // it; e.g. userMinDiff 3 with day 2 blocks the user.
            if (eligibilityConfig!!.userMinDiff != -1 && eligibilityConfig!!.userMinDiff <= dau) {
            } else {
                blockReason.append("dau_days@")
                stringValues.append(dau).append("@")
                eligible = false
            }

            val userCountry = MediationCore.getInstance().admonConfig.countryCode()

            // A single "-1" entry allows every country
            if (eligibilityConfig!!.countries.isNotEmpty()) {
                // The user's country is lowercased before the lookup, so the list must hold
                // lowercase codes; an empty list blocks every user.
                if (!(eligibilityConfig!!.countries.size == 1 && eligibilityConfig!!.countries[0] == "-1") && !eligibilityConfig!!.countries.contains(
                        userCountry.lowercase(
                            Locale.ROOT
                        )
                    )
                ) {
                    blockReason.append("country_eligibility@")
                    stringValues.append(userCountry).append("@")
                    eligible = false
                }
            } else {
                blockReason.append("country_eligibility@")
                stringValues.append("empty").append("@")
                eligible = false
            }

            // first holds the impression count returned for the historicImps setting; fewer than 5
            // blocks the user.
            val revenueSum = historicClient.getImpsRevenueSumForAdType(adType, eligibilityConfig!!.historicImps)
            if (revenueSum.first < 5) {
                Logger2.d(TAG, "$adType: min imps count not satisfied, returning..")
                blockReason.append("imps_eligibility@")
                stringValues.append(revenueSum.first).append("@")
                eligible = false
            }

            val adTypeIdentifier = AdUtils.getIdentifierForAdType(adType)

            FeatureHealth.checkEligibility("DalvaVelIntegration_$adTypeIdentifier", eligible, blockReason.toString(), stringValues.toString())

            if (!eligible) {
                return false
            } else {
                Logger2.d(TAG, "$adType: all checks complete, user eligible..")
                return true
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "Exception occurred", e)
            return false
        }
    }

    /**
     * Revenue divided by impressions, e.g. 6.0 over 4 gives 1.5. With zero impressions the
     * previous value is kept.
     */
    private suspend fun updateUserAverageCpm() {
        val value = historicClient.getImpsRevenueSumForAdType(adType, eligibilityConfig!!.historicImps)
        if (value.first != 0) {
            userAverageCpm = value.second / value.first
        }
    }

    /**
     * Tells the losing adapter who won and at what CPM, along with the common tracking values. The
     * ad unit is marked destroyed in unified tracking only when the adapter confirms that the
     * notice was sent. A blank key returns at once, which covers the first win, when nothing was
     * held yet.
     */
    fun sendLossNotifAndDestroy(adNetworKey: String?, winnerNetwork: String, winnerCpm: Double, adUnit: AdUnitData?) {

        if (!isUserEligible) return

        try {

            if (adNetworKey.isNullOrBlank()) return

            val currentValues = getCommonTrackingValues()

            val adapter = networkAdapters[adNetworKey]

            val lossSent = adapter?.sendLossNotifAndDestroy(adType, winnerNetwork, winnerCpm, currentValues)

            if (adUnit != null && lossSent == true) {
                MediationCore.getInstance().featureController.unifiedTracking.destroyTracking(
                    adUnit,
                    "dalvaVel",
                    "LOST_FROM_DALVAVEL_$winnerNetwork",
                    adType
                )
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "Exception occurred", e)
        }
    }

    /**
     * True while an ad is held; a finished or failed show clears it.
     */
    fun isAdAvailable(): Boolean {
        return loadedNetwork.isNotEmpty()
    }

    /**
     * Starts a new request round: it ends active adapter requests, advances requestId, stamps
     * times, prepares the target ad unit's data, computes the floor and records status. It clears
     * viewNotHighest and firstRequest, so a later round counts as view-triggered only if a
     * callback sets viewNotHighest again.
     */
    open suspend fun initialRequestDelay() {

        // Runs before requestId is advanced, so the terminated requests carry the previous round's
        // id.
        resetRequestState()

        if (lastLoadTimestamp != 0L) {
            previousLoadTimestamp = lastLoadTimestamp
            lastLoadTimestamp = 0
        }

        // initial_request takes priority over view_or_not_highest, which takes priority over
        // retry_request.
        requestType = if (firstRequest) "initial_request" else if (viewNotHighest) "view_or_not_highest" else "retry_request"

        requestId++

        lastRequestTimestamp = AdUtils.getCurrentTimestampMs()

        // View-triggered rounds stamp viewTimestamp; other rounds stamp requestTimestamp, which
        // feeds retryRequestTime.
        if (viewNotHighest) {
            viewTimestamp = AdUtils.getCurrentTimestampMs()
        } else {
            requestTimestamp = AdUtils.getCurrentTimestampMs()
        }

        // adType 1 targets the interstitial unit name and ranks the rewarded one second; any other
        // adType does the reverse.
        val adUnitNames = if (adType == 1) Pair(PlacementIdHandler.PB_INTERSTITIAL_AD_UNIT_NAME, PlacementIdHandler.PB_REWARDED_AD_UNIT_NAME)
                    else Pair(PlacementIdHandler.PB_REWARDED_AD_UNIT_NAME, PlacementIdHandler.PB_INTERSTITIAL_AD_UNIT_NAME)

        val adUnitForName = decisionMaker.getAdUnitForAdUnitName(adUnitNames.first)

        adUnitForName?.let {
            // With nothing held, a fresh round resets the retry count while a plain retry
            // increments it. With an ad held, the round counts as force_retry_request only if the
            // unit comes from the same request as the held copy. With an ad held but no copy, only
            // cpmFloor is set.
            if (loadedNetwork.isEmpty()) {
                if (viewNotHighest || firstRequest) {
                    it.setRequestTimeStamp()
                    it.resetRetryCount()
                    it.updateDataBeforeRequest(requestType)
                } else {
                    it.incRetryCount()
                    it.updateDataBeforeRequest("retry_request")
                }
            } else if (lastAdUnit != null) {
                if (lastAdUnit!!.adUnitRequestId == adUnitForName.adUnitRequestId) {
                    it.setRequestTimeStamp()
                    it.resetRetryCount()
                    it.updateDataBeforeRequest("force_retry_request")
                } else {
                    it.incRetryCount()
                    it.updateDataBeforeRequest("retry_request")
                }
            }
            // requestFloor still holds the previous round's value here; checkFloorAndLoad below
            // recomputes it and writes cpmFloor again, in non-scientific form, on the unit it
            // looks up.
            it.cpmFloor = (requestFloor * 1000).toString()
        }

        viewNotHighest = false

        checkFloorAndLoad(adUnitNames.first)

        decisionMaker.sendDataBeforeAdLoad()

        // Format: total loaded units@rank of the requested name@rank of the other name.
        statusLog = "${decisionMaker.getTotalLoadedAdUnits(adType)}@${decisionMaker.getAdUnitRankForPlacement(adType, adUnitNames.first)}@${decisionMaker.getAdUnitRankForPlacement(adType, adUnitNames.second)}"

        firstRequest = false
    }

    /**
     * At session start, or before other sources have loaded, the floor is average ×
     * sessionStartRequestCpmMultiplier, e.g. 2.0 × 1.5 = 3.0, logged as 3000. Otherwise it is the
     * larger of average × requestCpmMultiplier1 and best loaded revenue × requestCpmMultiplier2:
     * 2.0 × 1.2 = 2.4 against 3.0 × 0.9 = 2.7 gives 2.7 and type fm2. A tie is labeled fm1,
     * because that side is compared first.
     */
    private suspend fun checkFloorAndLoad(requestedPlacementID: String) {

        if (!isUserEligible) return

        try {
            floorLog = if (loadedNetwork.isEmpty()) "ad_not_loaded" else "ad_not_highest"

            updateUserAverageCpm()

            val clientAdUnit = decisionMaker.getAdUnitForAdUnitName(requestedPlacementID)

            if (!sessionAdLoadOtherSources || firstRequest ) {
                requestFloor = userAverageCpm * eligibilityConfig!!.sessionStartRequestCpmMultiplier
                floorLog += "@session_start_multiplier@fm1@${eligibilityConfig!!.sessionStartRequestCpmMultiplier}@${AdUtils.toNonScientificString(requestFloor * 1000)}"
                clientAdUnit?.floorType = "fm1"
                clientAdUnit?.multiplierType = "session_start_multiplier"
                clientAdUnit?.cpmFloorMultiplier = AdUtils.toNonScientificString(eligibilityConfig!!.sessionStartRequestCpmMultiplier)
            } else {
                val maxLoadedRevenue: Double = decisionMaker.getMaxLoadedRevenueForGamePlacement(adType)
                Logger2.d(TAG, "$adType maxLoadedRevenue: ${maxLoadedRevenue} multiplier1:${eligibilityConfig!!.requestCpmMultiplier1} userAverage:${userAverageCpm} multiplier2:${eligibilityConfig!!.requestCpmMultiplier2}")
                requestFloor = max((userAverageCpm * eligibilityConfig!!.requestCpmMultiplier1), (maxLoadedRevenue * eligibilityConfig!!.requestCpmMultiplier2))
                if (requestFloor == (userAverageCpm * eligibilityConfig!!.requestCpmMultiplier1)) {
                    floorLog += "@after_load_multiplier@fm1@${eligibilityConfig!!.requestCpmMultiplier1}@${AdUtils.toNonScientificString(requestFloor * 1000)}"
                    clientAdUnit?.floorType = "fm1"
                    clientAdUnit?.cpmFloorMultiplier =
                        AdUtils.toNonScientificString(eligibilityConfig!!.requestCpmMultiplier1)
                } else {
                    floorLog += "@after_load_multiplier@fm2@${eligibilityConfig!!.requestCpmMultiplier2}@${AdUtils.toNonScientificString(requestFloor * 1000)}"
                    clientAdUnit?.floorType = "fm2"
                    clientAdUnit?.cpmFloorMultiplier =
                        AdUtils.toNonScientificString(eligibilityConfig!!.requestCpmMultiplier2)
                }
                clientAdUnit?.multiplierType = "after_load_multiplier"
            }

            clientAdUnit?.cpmFloor = AdUtils.toNonScientificString(requestFloor * 1000)
            clientAdUnit?.userAvgCpmAtRequest = AdUtils.toNonScientificString(userAverageCpm * 1000)

            Logger2.d(TAG, "$adType calculated Request floor is $requestFloor")
        } catch (e: Exception) {
            Logger2.e(TAG, "Exception occurred", e)
        }
    }

    /**
     * Reload entry point used after a show. It skips while replies are outstanding or while fewer
     * than requestInterval seconds have passed since the last request (e.g. interval 30 with 12 s
     * elapsed). Otherwise it runs checkReloadConditions under the mutex.
     */
    suspend fun checkReloadRequired() {
        if (!isUserEligible) return

        mutex.withLock {
            if (activeRequestCount > 0 || (AdUtils.getCurrentTimestampMs() - lastRequestTimestamp) < (eligibilityConfig!!.requestInterval * 1000)) {
                return@withLock
            }

            checkReloadConditions()
        }
    }

    /**
     * With nothing held, it starts a round once the gate passes. With an ad held, it starts one
     * only if the held revenue is below the best loaded revenue and below both thresholds. E.g.
     * held 1.0, best 2.0, average 1.5, multipliers 1.0 and 0.8: 1.0 < 1.5 and 1.0 < 1.6, so a
     * round starts. It always re-arms the timer afterwards, even after an exception; only the
     * guard at the top skips that.
     */
    private suspend fun checkReloadConditions() {
        if (!isUserEligible || !allNetworksInitialized) return

        try {
            if (initCount > 0 && readyForRequests && !appPaused) {
                if (loadedNetwork.isEmpty()) {
                    initialRequestDelay()
                } else {
                    val maxLoadedRevenue: Double = decisionMaker.getMaxLoadedRevenueForGamePlacement(adType)
                    if (loadedRevenue < maxLoadedRevenue) {

                        updateUserAverageCpm()

                        if (loadedRevenue < (userAverageCpm * eligibilityConfig!!.reloadCpmMultiplier1) && loadedRevenue < (maxLoadedRevenue * eligibilityConfig!!.reloadCpmMultiplier2)) {
                            initialRequestDelay()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "Exception occurred", e)
        }
        scheduleReloadCheck()
    }

    /**
     * Builds a new map on each call, so callers can add keys freely. Ages are whole seconds since
     * each stored timestamp, truncated, e.g. 12,900 ms gives "12". A zero timestamp gives an empty
     * string, except for freshRequestTime, which has no such case. average_cpm is scaled by 1000.
     */
    fun getCommonTrackingValues(): MutableMap<String, String> {
        val retryRequestTime = if (requestTimestamp == 0L) "" else (((AdUtils.getCurrentTimestampMs() - requestTimestamp) / 1000).toInt()).toString()
        return mutableMapOf("sessionCount" to MediationCore.getInstance().applicationData.sessionNumOfTheDay.toString(), "freshRequestTime" to ((AdUtils.getCurrentTimestampMs() - lastRequestTimestamp) / 1000).toInt().toString(),
           "retryRequestTime" to retryRequestTime, "lastLoadTime" to (if (previousLoadTimestamp == 0L) "" else (((AdUtils.getCurrentTimestampMs() - previousLoadTimestamp) / 1000).toInt()).toString()), "average_cpm" to AdUtils.toNonScientificString((userAverageCpm * 1000)), "toBeShownLoadTime" to if (toBeShownTimestamp == 0L) "" else (((AdUtils.getCurrentTimestampMs() - toBeShownTimestamp) / 1000).toInt()).toString())
    }

    /**
     * Terminates each adapter still working on a request for this adType, passing the current
     * requestId, then zeroes the outstanding count.
     */
    protected fun resetRequestState() {

        if (!isUserEligible) return

        networkAdapters.keys.forEach {
            if (networkAdapters[it]!!.isRequestActive(adType)) {
                networkAdapters[it]!!.terminateRequest(adType, requestId)
            }
        }

        activeRequestCount = 0
    }

    /**
     * Counts SDK init callbacks. When the count reaches the number of eligible networks while the
     * first request is still pending, it cancels the fallback timer and sends the first request at
     * once. Later callbacks only raise the count.
     */
    suspend fun networkInitSuccess(network: String) {
        if (!isUserEligible) return

        initCount++
        if (initCount >= eligibilityConfig!!.eligibleNetworks!!.size && firstRequest ) {
            allNetworksInitialized = true
            timeoutJob?.cancel()
            viewNotHighest = true
            checkReloadConditions()
            Logger2.d(TAG, "$adType: Initial request sending to network complete.")
        }
    }

    /**
     * Shared by every adapter of this controller. Being inner, these callbacks read and change the
     * controller's held-ad state directly, and each reports to tracking before or while forwarding
     * to dalvaVelAdsCallback.
     */
    inner class DalvaVelAdCallbacks : AdEventListener {

        /**
         * An "am" CPM is scaled by admobLoadedRevenueMultiplier first, e.g. 2.0 × 0.8 = 1.6. With
         * showOnlyAdmob, an "am" load always wins, and a non-"am" load cannot replace an "am" ad
         * from the same request. Otherwise a new load wins unless its CPM is below the held one,
         * so a tie replaces. E.g. holding 2.0 from "im": "bd" at 1.5 loses and is told "im" won;
         * at 2.5 it wins and "im" is told it lost.
         */
        override fun onAdLoaded(adUnitId: String, cpm: Double, networkKey: String, networkPlacement: String, adUnitName: String?, networkRespId: String?) {

            activeRequestCount--
            lastLoadTimestamp = AdUtils.getCurrentTimestampMs()

            val requester = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            val loadedCpm = if (networkKey == "am") cpm * eligibilityConfig!!.admobLoadedRevenueMultiplier else cpm
            val forceSetAdAdmob = eligibilityConfig!!.showOnlyAdmob && networkKey == "am"
            val preventAdmobReplace = eligibilityConfig!!.showOnlyAdmob && networkKey != "am" && loadedNetwork == "am" && lastAdUnit != null && requester != null && lastAdUnit!!.adUnitRequestId == requester.adUnitRequestId

            Logger2.d(TAG, "$adType: pbAdModel onAdLoaded: forceReplace:$forceSetAdAdmob ::: preventAdmobReplace:$preventAdmobReplace")

            if (!forceSetAdAdmob && (preventAdmobReplace || loadedCpm < loadedRevenue)) {
                // Copy through a JSON round trip so the shared ad unit is left untouched
                val adUnitDataClone = Json.decodeFromString<AdUnitData>(Json.encodeToString(requester))
                adUnitDataClone.loadedNetwork = AdUtils.getNetworkNameForKey(networkKey)
                adUnitDataClone.revenue = loadedCpm
                sendLossNotifAndDestroy(networkKey, loadedNetwork, loadedRevenue, adUnitDataClone)
            } else {
                // The previous holder gets its loss notice before loadedNetwork changes; when
                // nothing was held, the blank key makes this a no-op.
                sendLossNotifAndDestroy(loadedNetwork, networkKey, loadedCpm, lastAdUnit)
                loadedNetwork = networkKey
                loadedRevenue = loadedCpm
                toBeShownTimestamp = AdUtils.getCurrentTimestampMs()

                if (requester != null) {
                    val adUnitNetworkName = networkRespId ?: AdUtils.getNetworkNameForKey(networkKey)
                    decisionMaker.updateAdInfo(requester.name, adUnitNetworkName, networkPlacement, adUnitName, adUnitName, null)
                }

                dalvaVelAdsCallback.onAdLoaded(adUnitId, loadedCpm, networkKey, networkPlacement, adUnitName)

                try {
                    if (requester != null) {
                        // The copy goes through the concrete type chosen by mediationAdType, so
                        // the cast must match that type.
                        lastAdUnit = if (requester.mediationAdType == 1) {
                            Json.decodeFromString(AdUnitInfo.serializer(),Json.encodeToString(AdUnitInfo.serializer(), requester as AdUnitInfo))
                        } else {
                            Json.decodeFromString(AdUnitRv.serializer(),Json.encodeToString(AdUnitRv.serializer(), requester as AdUnitRv))
                        }
                    }
                } catch (e: Exception) {
                    Logger2.e(TAG, "Exception occurred", e)
                }
            }
            // The last outstanding reply finishes the round. If the held copy came from an earlier
            // request, the placement name is pointed back to it; then the requester is marked
            // loaded and history records a load for the two known unit ids.
            if (activeRequestCount == 0) {
                try {
                    if (lastAdUnit != null && requester != null && lastAdUnit!!.adUnitRequestId != requester.adUnitRequestId) {
                        if (adType == 1) decisionMaker.updateNameToAdUnitMap(1, PlacementIdHandler.PB_INTERSTITIAL_AD_UNIT_NAME, lastAdUnit) else decisionMaker.updateNameToAdUnitMap(3, PlacementIdHandler.PB_REWARDED_AD_UNIT_NAME, lastAdUnit)
                    }
                } catch (e: Exception) {
                    Logger2.e(TAG, "Exception occurred", e)
                }

                requester?.loaded = true
                if (adUnitId == "pb_it_adUnit") {
                    historicClient.onAdLoaded(PlacementIdHandler.PB_INTERSTITIAL_AD_UNIT_NAME)
                } else if (adUnitId == "pb_rv_adUnit") {
                    historicClient.onAdLoaded(PlacementIdHandler.PB_REWARDED_AD_UNIT_NAME)
                }
            }

            // Every load is tracked, winner or loser, and the next round is marked as
            // view-triggered.
            sendNetworkLoadedTracking(networkKey, loadedCpm)

            viewNotHighest = true
        }

        /**
         * Only the last outstanding reply acts. With nothing held, the whole round fails and the
         * failure is reported upward. With an ad held, history still records a load, and the name
         * map is pointed back to the held copy if that copy came from an earlier request.
         */
        override fun onAdLoadFailed(adUnitId: String, networkKey: String, errorMessage: String) {

            activeRequestCount--
            sendNetworkLoadFailTracking(networkKey, errorMessage)

            if (activeRequestCount == 0) {

                if (loadedNetwork.isEmpty()) {
                    MediationCore.getInstance().featureController.unifiedTracking.loadFail(decisionMaker.getAdUnitForAdUnitId(adUnitId), errorMessage, AdUtils.getNetworkNameForKey(networkKey))
                    dalvaVelAdsCallback.onAdLoadFailed(adUnitId, networkKey, errorMessage)
                    if (adUnitId == "pb_it_adUnit") {
                        historicClient.onAdLoadFailed(PlacementIdHandler.PB_INTERSTITIAL_AD_UNIT_NAME)
                    } else if (adUnitId == "pb_rv_adUnit") {
                        historicClient.onAdLoadFailed(PlacementIdHandler.PB_REWARDED_AD_UNIT_NAME)
                    }
                } else {
                    try {
                        val requester = decisionMaker.getAdUnitForAdUnitId(adUnitId)
                        if (requester != null) {
                            if (lastAdUnit != null && lastAdUnit!!.adUnitRequestId != requester.adUnitRequestId) {
                                MediationCore.getInstance().featureController.unifiedTracking.loadFail(requester, errorMessage, AdUtils.getNetworkNameForKey(networkKey))
                                if (adType == 1) decisionMaker.updateNameToAdUnitMap(1, PlacementIdHandler.PB_INTERSTITIAL_AD_UNIT_NAME, lastAdUnit) else decisionMaker.updateNameToAdUnitMap(3, PlacementIdHandler.PB_REWARDED_AD_UNIT_NAME, lastAdUnit)
                            }
                            requester.loaded = true
                        }
                    } catch (e: Exception) {
                        Logger2.e(TAG, "Exception occurred", e)
                    }

                    if (adUnitId == "pb_it_adUnit") {
                        historicClient.onAdLoaded(PlacementIdHandler.PB_INTERSTITIAL_AD_UNIT_NAME)
                    } else if (adUnitId == "pb_rv_adUnit") {
                        historicClient.onAdLoaded(PlacementIdHandler.PB_REWARDED_AD_UNIT_NAME)
                    }
                }
            }
        }

        /**
         * Tracks the view with the shown CPM and forwards loadedRevenue next to it, so the
         * listener receives both values.
         */
        override fun onAdDisplayed(adUnitId: String, cpm: Double, network: String, networkPlacement: String, adUnitDbId: Int) {

            adDisplayTimestamp = AdUtils.getCurrentTimestampMs()

            val currentValues = getCommonTrackingValues()
            currentValues["requestId"] = adUnitDbId.toString()
            currentValues["network"] = loadedNetwork
            currentValues["current_used_cpm"] = AdUtils.toNonScientificString(cpm * 1000)
            currentValues["networkPlacementID"] = networkPlacement

            DalvaVelManager.sendDalvaVelTracking("view", adType, currentValues)

            dalvaVelAdsCallback.onAdDisplayed(adUnitId, cpm, network, networkPlacement, adUnitDbId, loadedRevenue)
        }

        /**
         * In a launched task, it reports view_fail and then drops the held ad, so the next round
         * starts with nothing held; checkReloadRequired still enforces the request interval.
         */
        override fun onAdDisplayFailed(adUnitId: String, networkPlacement: String, adUnitDbId: Int, errorMessage: String) {

            TaskScheduler.launchDefault {

                val currentValues = getCommonTrackingValues()
                currentValues["requestId"] = adUnitDbId.toString()
                currentValues["network"] = loadedNetwork
                currentValues["current_used_cpm"] = AdUtils.toNonScientificString(loadedRevenue * 1000)
                currentValues["networkPlacementID"] = networkPlacement
                DalvaVelManager.sendDalvaVelTracking("view_fail", adType, currentValues)

                dalvaVelAdsCallback.onAdDisplayFailed(adUnitId, networkPlacement, adUnitDbId, errorMessage)

                loadedNetwork = ""
                loadedRevenue = 0.0
                lastAdUnit = null
                readyForRequests = true

                viewNotHighest = true
                checkReloadRequired()
            }
        }

        /**
         * After close tracking, a grant event is also sent for units with mediationAdType 1 and
         * gamePlacement 3 other than RV_BACKFILL, carrying the shown time in seconds. The held ad
         * is then cleared as on display failure, and a reload is checked.
         */
        override fun onAdHidden(adUnitId: String, networkPlacement: String, adUnitDbId: Int) {

            TaskScheduler.launchDefault {

                val currentValues = getCommonTrackingValues()
                currentValues["requestId"] = adUnitDbId.toString()
                currentValues["network"] = loadedNetwork
                currentValues["networkPlacementID"] = networkPlacement

                DalvaVelManager.sendDalvaVelTracking("close", adType, currentValues)

                val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)

                if (adUnit != null && adUnit.mediationAdType == 1 && adUnit.gamePlacement == 3 && adUnit.name != "RV_BACKFILL") {
                    currentValues["adDisplayTime"] = if (adDisplayTimestamp == 0L) "" else (((AdUtils.getCurrentTimestampMs() - adDisplayTimestamp) / 1000).toInt()).toString()
                    DalvaVelManager.sendDalvaVelTracking("grant", adType, currentValues)
                }

                dalvaVelAdsCallback.onAdHidden(adUnitId, networkPlacement, adUnitDbId)

                loadedNetwork = ""
                loadedRevenue = 0.0
                lastAdUnit = null
                readyForRequests = true

                viewNotHighest = true
                adDisplayTimestamp = 0

                checkReloadRequired()
            }
        }

        /**
         * Grant tracking with the seconds since display, or an empty string when no display was
         * recorded.
         */
        override fun onUserRewarded(adUnitId: String, networkPlacement: String, adUnitDbId: Int) {

            val currentValues = getCommonTrackingValues()
            currentValues["requestId"] = adUnitDbId.toString()
            currentValues["network"] = loadedNetwork
            currentValues["networkPlacementID"] = networkPlacement
            currentValues["adDisplayTime"] = if (adDisplayTimestamp == 0L) "" else (((AdUtils.getCurrentTimestampMs() - adDisplayTimestamp) / 1000).toInt()).toString()

            DalvaVelManager.sendDalvaVelTracking("grant", adType, currentValues)

            dalvaVelAdsCallback.onUserRewarded(adUnitId, networkPlacement, adUnitDbId)
        }

        override fun onAdClicked(adUnitId: String, networkPlacement: String, adUnitDbId: Int) {
            val currentValues = getCommonTrackingValues()
            currentValues["requestId"] = adUnitDbId.toString()
            currentValues["networkPlacementID"] = networkPlacement
            currentValues["network"] = loadedNetwork

            DalvaVelManager.sendDalvaVelTracking("click", adType, currentValues)

            dalvaVelAdsCallback.onAdClicked(adUnitId, networkPlacement, adUnitDbId)
        }

        /**
         * networkInitSuccess suspends, so it runs in a launched task.
         */
        override fun onSdkInitialized(network: String) {
            TaskScheduler.launchDefault {
                networkInitSuccess(network)
            }
        }

        /**
         * Sends the same values twice: view_request under the given adTypeConstant and
         * view_caching_cpm under this controller's adType.
         */
        fun sendViewRequestTracking(adUnitDbId: Int, adTypeConstant: Int, networkPlacement: String) {
            val currentValues = getCommonTrackingValues()
            currentValues["requestId"] = adUnitDbId.toString()
            currentValues["networkPlacementID"] = networkPlacement
            currentValues["current_used_cpm"] = AdUtils.toNonScientificString(loadedRevenue * 1000)
            DalvaVelManager.sendDalvaVelTracking("view_request", adTypeConstant, currentValues)
            DalvaVelManager.sendDalvaVelTracking("view_caching_cpm", adType, currentValues)
        }
    }

    /**
     * Saves requestId so that initialize can resume the count in a later session.
     */
    fun onAppPaused() {
        appPaused = true
        SettingsStore.saveToSettings("PB_RID_$adType", requestId.toString())
    }

    /**
     * A resume without a pause is ignored. Otherwise reload conditions are checked at once,
     * without the mutex or the interval check of checkReloadRequired.
     */
    fun onAppResume() {
        if (!appPaused) return
        appPaused = false
        TaskScheduler.launchDefault{
            checkReloadConditions()
        }
    }

    /**
     * Cancels any pending timer so that only the latest one runs. After requestInterval seconds,
     * requests still outstanding are terminated and reload conditions are checked, which arms the
     * next timer.
     */
    private fun scheduleReloadCheck() {

        if (!isUserEligible) return

        try {
            requestJob?.cancel()
            requestJob = TaskScheduler.launchDefault {
                delay(eligibilityConfig!!.requestInterval * MILLIS_IN_A_SECOND)
                Logger2.d(TAG, "$adType: Request completed, LoadedNetwork: $loadedNetwork, LoadedRevenue: $loadedRevenue")
                if (activeRequestCount > 0) {
                    resetRequestState()
                }
                checkReloadConditions()
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "Exception occurred", e)
        }
    }

    /**
     * requestId here is the controller's round counter, while display events use the ad unit's
     * database id.
     */
    fun sendNetworkLoadFailTracking(networkKey: String, errorMessage: String) {
        val currentValues = getCommonTrackingValues()
        currentValues["requestId"] = requestId.toString()
        currentValues["network"] = networkKey
        currentValues["error"] = errorMessage

        DalvaVelManager.sendDalvaVelTracking("load_fail", adType, currentValues)
    }

    /**
     * The CPM arrives after the "am" scaling done in onAdLoaded and is reported times 1000.
     */
    fun sendNetworkLoadedTracking(networkKey: String, cpm: Double) {
        val currentValues = getCommonTrackingValues()
        currentValues["requestId"] = requestId.toString()
        currentValues["network"] = networkKey
        currentValues["current_used_cpm"] = AdUtils.toNonScientificString(cpm * 1000)

        DalvaVelManager.sendDalvaVelTracking("load", adType, currentValues)
    }
}

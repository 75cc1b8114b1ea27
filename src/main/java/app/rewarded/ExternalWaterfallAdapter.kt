/*
 * Runs a paced, one-at-a-time waterfall of ad placement loads for a single ad type, walking
 * currentWFConfig in order. The walk is bounded by a cpm floor and ceil, both derived from a
 * historic cpm average and runtime multipliers. startWaterfall bumps a persisted request id,
 * applies the ceil to choose a start index, and schedules a coroutine loop that calls
 * runLoadIteration once per configured gap. Each iteration advances currentWFIndex and hands one
 * placement to the subclass through loadAdForPlacement. onAdLoaded and onAdLoadFailed move
 * requests out of activeRequests into loadedRequests or destroy them; display, close and failure
 * callbacks send tracking and restart the waterfall. The subclass implements destroyRequest, and
 * in the flush timer its Boolean result decides whether a restart follows.
 */
package app.rewarded

import admon.mediation.AdmonMediation
import mediation.customadapter.CustomAdapter
import adapter.inmobi.AdNetworkAdapter
import adapter.inmobi.ExternalFlowHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ad.game.config.AdNetworkConfig
import app.adapter.config.PlacementInfo
import customadapter.config.CustomAdapterRuntimeConfig
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import java.util.Locale

/**
 * adType selects the per-type runtime settings and persisted request counter; the value 2 is
 * excluded from restart-on-close handling.
 */
abstract class ExternalWaterfallAdapter(private val adType: Int) {
    /**
     * -1.0 means no historic cpm is known; the floor check, applyCeil and trackIterationBasicIn
     * all skip their cpm bounds while it holds -1.0.
     */
    private var historicCpm = -1.0
    /**
     * Set when an iteration runs past the end of the config or stops at the floor; the next fresh
     * start reads it to label itself retry_iteration instead of new_iteration.
     */
    private var prevIterationWFEndReached = false
    /**
     * Set by the load loop while freshWaterfallStart is true, then used as the base for the
     * elapsed times in load and load_fail tracking.
     */
    private var wfStartTime: Long = 0
    /**
     * Index left by applyCeil at start, -1 when nothing was skipped; subtracting it from a
     * placement's index gives its 1-based position in the iteration.
     */
    private var wfStartRequestIndex = -1
    private var wfTypeOnStart = ""
    private val runtimeConfig = CustomAdapter.instance.customAdapterRuntimes
    /**
     * Seconds to wait before the first load of the next start; startWaterfall doubles it up to 64
     * after each start, and onAdLoaded resets it to 0.
     */
    private var requestStepCount = runtimeConfig.getExternalFlowWaterfallStartTimeGap(adType)
    /**
     * -1 before any placement is tried; runLoadIteration increments it before reading, so it
     * always names the placement being tried now.
     */
    private var currentWFIndex = -1
    /**
     * The pair whose ad is being shown; the display, click, hide and display-fail callbacks read
     * it, and it is set only through setCurrentRequest.
     */
    @get:JvmName("currentRequestField") @set:JvmName("currentRequestField") protected var currentRequest: Pair<PlacementInfo, AdNetworkAdapter>? = null

    /**
     * Requests in flight; findRequestByPlacement searches only this list, so a success or failure
     * for a request that is no longer here is ignored.
     */
    @get:JvmName("activeRequestsField") protected val activeRequests = mutableListOf<Pair<PlacementInfo, AdNetworkAdapter>>()
    /**
     * Requests holding a loaded ad; onAdLoaded keeps at most two after its cap check by destroying
     * the lowest-cpm one.
     */
    @get:JvmName("loadedRequestsField") protected val loadedRequests = mutableListOf<Pair<PlacementInfo, AdNetworkAdapter>>()
    /**
     * Flush timers keyed by request pair, so cancelRequestJob can stop the timer of a request
     * being destroyed.
     */
    private val requestJobs = mutableMapOf<Pair<PlacementInfo, AdNetworkAdapter>, Job>()

    /**
     * Request id of the running iteration, copied from the persisted counter on each start.
     */
    @get:JvmName("currentWFRidField") @set:JvmName("currentWFRidField") protected var currentWFRid = -1
    /**
     * Keyed by "placementId::rid" with value "elapsed::reason"; cleared at each start and
     * summarised by trackIterationBasicIn.
     */
    private val requestTrackingDetails = hashMapOf<String, String>()
    /**
     * Insertion-ordered per ad unit id; each entry has the form "psId::true|false::loadTime" and
     * is consumed by sendRequestTracking.
     */
    private val psIdLoadStatus = linkedMapOf<String, MutableList<String>>()

    /**
     * The single load loop coroutine; scheduleLoadAfterDelay cancels any previous one before
     * replacing it.
     */
    private var waterfallJob: Job? = null
    @get:JvmName("currentWFConfigField") @set:JvmName("currentWFConfigField") protected var currentWFConfig: List<PlacementInfo>? = null
    /**
     * True from startWaterfall until a load succeeds or endWaterfallIteration runs; while true,
     * restartWaterfall does nothing beyond recording wfRidAtConsumption.
     */
    private var waterfallRunning = false

    /**
     * Requests in this list get extra allowance before incrementAdNotShownAndDestroy discards
     * them.
     */
    @get:JvmName("adUnitsLoadAcknowledgedField") protected val adUnitsLoadAcknowledged = mutableListOf<Pair<PlacementInfo, AdNetworkAdapter>>()

    /**
     * wfRidAtRequestExternal, wfRidAtConsumption and wfRidAtSessionStart all begin at the
     * persisted id; sendRequestCompareTracking reports their differences from it and from
     * currentWFRid.
     */
    private var wfRidAtRequestExternal = CustomAdapter.instance.customAdapterUserData.getExternalWFRequestIdForAdType(adType)
    private var wfRidAtConsumption = wfRidAtRequestExternal
    private var wfRidAtSessionStart = wfRidAtRequestExternal

    @get:JvmName("trackingExtraField") @set:JvmName("trackingExtraField") protected var trackingExtra = ""
    @set:JvmName("viewExtraField") protected var viewExtra = ""

    /**
     * True from startWaterfall until runLoadIteration actually issues a request, which sends
     * request_external_start exactly once per start.
     */
    private var freshWaterfallStart = false

    /**
     * Implemented by the subclass to issue the network load for one placement of the config.
     */
    abstract fun loadAdForPlacement(placement: PlacementInfo)
    /**
     * Implemented by the subclass; the flush timer in onAdLoaded restarts the waterfall when it
     * returns true, and the other callers here ignore its result.
     */
    abstract fun destroyRequest(requestInfo: Pair<PlacementInfo?, AdNetworkAdapter?>, isNotShownCheck: Boolean, notShownReason: String): Boolean

    /**
     * Tries one placement per call. It stops the iteration at the end of the config, on an already
     * loaded placement, or below the floor, and otherwise issues one request.
     */
    open suspend fun runLoadIteration() {
        Logger2.d("Debug:", "mediation log: max: customAdapter: starting placement load.")

        // Incrementing first means that after applyCeil leaves the index at 1, the first placement
        // tried is index 2.
        currentWFIndex++

        val config = currentWFConfig ?: return

        // Past the last placement counts as reaching the end, so the next start is labelled a
        // retry.
        if (currentWFIndex >= config.size) {
            prevIterationWFEndReached = true
            endWaterfallIteration()
            return
        }
        // A placement that already holds a loaded ad ends the iteration without marking the end as
        // reached.
        if (isPlacementLoaded(config[currentWFIndex])) {
            endWaterfallIteration()
            return
        }

        // Multiplier of the historic cpm; -1.0 disables the floor.
        var floorValue = runtimeConfig.getExternalFlowFloorMultiplier(adType)

        val currentPlacementCPM = config[currentWFIndex].cpm
        Logger2.d(
            "customAdapter: ", "mediation log: max: customAdapter: historicCpm: Checking floor: Floor value: "
                    + (historicCpm * floorValue) + " current cpm: " + currentPlacementCPM
        )

        // Example: historic 2.0 and multiplier 0.5 give a floor of 1.0, so a placement with cpm
        // 0.8 ends the iteration and counts as reaching the end.
        if (historicCpm != -1.0 && floorValue != -1.0 && currentPlacementCPM < historicCpm * floorValue) {
            prevIterationWFEndReached = true
            endWaterfallIteration()
            return
        }

        // At the live-request limit, only the oldest request (first in the list) is destroyed,
        // with its elapsed time recorded under live_request_threshold, before the new one is
        // issued.
        if (activeRequests.size >= runtimeConfig.getExternalFlowMaxLiveRequest(adType)) {
            val oldest = activeRequests.firstOrNull()
            if (oldest != null) {
                val elapsedTime = AdUtils.getTimeDifference(oldest.second.loadRequestTime)
                recordRequestTracking(oldest.first.placementId, currentWFRid, elapsedTime, "live_request_threshold")
                destroyRequest(oldest, false, "")
            }
        }

        // The start event is sent on the first request actually issued in an iteration, not on
        // passes that returned early.
        if (freshWaterfallStart) {
            wfTypeOnStart = if (prevIterationWFEndReached) "retry_iteration" else "new_iteration"
            CustomAdapter.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external", getTrackingAdType(),
                "request_external_start", config[currentWFIndex].placementId, "",
                wfTypeOnStart, (currentWFRid).toString()
            )

            freshWaterfallStart = false
        }

        // Cleared only once a request goes out, so a pass that ends early keeps the retry label
        // for the next start.
        prevIterationWFEndReached = false

        loadAdForPlacement(config[currentWFIndex])
    }

    /**
     * Returns the loaded request with the highest placement cpm, the first one on ties, or null
     * when none is loaded or the lookup throws.
     */
    open fun getMaxCpmLoadedRequest(): Pair<PlacementInfo, AdNetworkAdapter>? {
        try {
            return loadedRequests.maxByOrNull { it.first.cpm }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: getMaxCpmLoadedRequest: error: $e"))
        }

        return null
    }

    /**
     * Returns the lowest-cpm loaded request, the first one on ties, or null when none is loaded;
     * onAdLoaded uses it to enforce its cap.
     */
    open fun getMinCpmLoadedRequest(): Pair<PlacementInfo, AdNetworkAdapter>? {
        try {
            return loadedRequests.minByOrNull { it.first.cpm }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: getMinCpmLoadedRequest: error: $e"))
        }

        return null
    }

    /**
     * Returns -1.0 when nothing is being shown, the adapter's reported cpm when it has one, and
     * the placement's configured cpm when the adapter reports -1.0.
     */
    fun getShownPlacementCpm(defaultDisplayedCpm: Int): Double {
        val currentReq = currentRequest ?: return -1.0

        val displayedCpm = currentReq.second.getActualShownCpm(defaultDisplayedCpm)
        if (displayedCpm == -1.0) return currentReq.first.cpm

        return displayedCpm
    }

    fun getCurrentRequest(): Pair<PlacementInfo, AdNetworkAdapter>? {
        return currentRequest
    }

    /**
     * Sends view tracking with the time since load success, then restarts unless onAdHidden will
     * do so for the same request.
     */
    open fun onAdDisplayed() {
        try {
            val ongoingAdRequest = getCurrentRequest()

            if (ongoingAdRequest != null) {
                val networkName = ongoingAdRequest.first.networkName
                val loadTime = AdUtils.getTimeDifference(ongoingAdRequest.second.loadSuccessTime)
                CustomAdapter.instance.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external", getTrackingAdType(),
                    "view", networkName, viewExtra, loadTime.toString(), trackingExtra
                )
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: ${getTrackingAdType()}: onAdDisplayed: error: $e"))
        }

        val currentRequest = getCurrentRequest()

        // restart now unless the waterfall will be restarted on close instead
        if (currentRequest != null && (adType == 2 ||
                    !runtimeConfig.getExternalFlowRestartOnCloseValue(adType) ||
                    !AdNetworkConfig.restartOnCloseNetworks.contains(currentRequest.first.networkName))
        ) {
            restartWaterfall(true)
        }
    }

    /**
     * The network name is sent as empty when no request is current.
     */
    open fun onAdClicked() {
        val currentReq = getCurrentRequest()
        val networkName = currentReq?.first?.networkName ?: ""
        CustomAdapter.instance.sendPSCustomAdapterTracking(
            "ps_custom_adapter_external", getTrackingAdType(), "click", networkName, "", "", trackingExtra
        )
    }

    /**
     * Sends close tracking, clears the per-show extras, destroys the shown request and may restart
     * the waterfall.
     */
    open fun onAdHidden() {
        try {
            val currentReq = getCurrentRequest()
            val networkName = currentReq?.first?.networkName ?: ""
            CustomAdapter.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external", getTrackingAdType(), "close", networkName, "", "", trackingExtra
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: ${getTrackingAdType()}: onAdHidden: error: $e"))
        }

        // Extras are cleared even when no request is current, so they never carry over to the next
        // show.
        trackingExtra = ""
        viewExtra = ""

        val currentRequest = this.currentRequest
        if (currentRequest == null) return

        destroyRequest(currentRequest, false, "")

        // The restart check here is the exact complement of the one in onAdDisplayed, so for a
        // given current request exactly one of the two methods restarts.
        if (adType != 2) {
            if (runtimeConfig.getExternalFlowRestartOnCloseValue(adType)) {
                if (AdNetworkConfig.restartOnCloseNetworks.contains(currentRequest.first.networkName)) {
                    restartWaterfall(true)
                }
            }
        }
    }

    /**
     * A failed show always restarts with resetWF true, even when no request is current.
     */
    open fun onAdDisplayFailed(errorMessage: String) {
        try {
            val ongoingAdRequest = getCurrentRequest()

            if (ongoingAdRequest != null) {
                val networkName = ongoingAdRequest.first.networkName
                val loadTime = AdUtils.getTimeDifference(ongoingAdRequest.second.loadSuccessTime)
                CustomAdapter.instance.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external", getTrackingAdType(),
                    "view_fail", networkName, errorMessage, loadTime.toString(), trackingExtra
                )
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: ${getTrackingAdType()}: onAdDisplayFailed: error: $e"))
        }

        val currentRequest = getCurrentRequest()
        if (currentRequest != null) {
            destroyRequest(currentRequest, false, "")
        }

        trackingExtra = ""
        viewExtra = ""

        restartWaterfall(true)
    }

    open fun onAdLoaded(placementId: String) {
        // An empty placement id is ignored before any lookup.
        if (placementId.isEmpty()) return

        Logger2.d("Debug:", "mediation log: customAdapter: external: ad load success received for: $placementId")

        // Only requests still in activeRequests match; a late success for a request that was
        // already destroyed is dropped.
        val matchingRequest = findRequestByPlacement(placementId) ?: return

        currentWFConfig?.let { wfConfig ->
            val wfIteration = wfConfig.indexOf(matchingRequest.first) - wfStartRequestIndex
            // Two elapsed values joined by "@": time since the iteration started, then time since
            // this request was issued.
            val loadTime = AdUtils.getTimeDifference(wfStartTime).toString() + "@" +
                    AdUtils.getTimeDifference(matchingRequest.second.loadRequestTime)

            val loadData = matchingRequest.first.placementId + "@" + wfIteration + "@" + currentWFRid
            CustomAdapter.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external", getTrackingAdType(),
                "load", matchingRequest.first.networkName, loadTime,
                matchingRequest.first.cpm.toString(), loadData
            )
        }

        // A success closes the iteration, so its per-placement summary is sent now under the same
        // rid.
        trackIterationBasicIn(currentWFRid)

        // With 0, the next startWaterfall schedules its first load immediately and then sets the
        // step to 1.
        this.requestStepCount = 0

        loadedRequests.add(matchingRequest)
        activeRequests.remove(matchingRequest)

        // Stopping the loop and clearing waterfallRunning lets a later restartWaterfall start a
        // new iteration.
        waterfallJob?.cancel()
        waterfallRunning = false

        // Example: loaded cpms 3 and 2, then a new one at 1, gives three entries; the 1 is
        // destroyed, and because it is the new request no flush timer is started.
        if (loadedRequests.size > 2) {
            getMinCpmLoadedRequest()?.let {
                destroyRequest(it, true, "max_ads_loaded")
                if (it == matchingRequest) return
            }
        }

        // Flush timer: after the configured seconds the loaded ad is destroyed under
        // time_limit_threshold, and the waterfall restarts if destroyRequest returns true.
        val job = TaskScheduler.launchDefault {
            delay(runtimeConfig.getExternalFlowLoadedAdFlushTime(adType) * 1000L)
            val isRestartNeeded = destroyRequest(matchingRequest, true, "time_limit_threshold")
            if (isRestartNeeded) {
                restartWaterfall(true)
            }
        }

        // Stored so cancelRequestJob can stop this timer if the request is destroyed sooner.
        requestJobs[matchingRequest] = job
    }

    /**
     * Matches by placementId, so a different pair object for the same placement still counts as
     * loaded.
     */
    fun isPlacementLoaded(placementInfo: PlacementInfo?): Boolean {
        val loadedRequests = loadedRequests

        if (loadedRequests.isEmpty() || placementInfo == null) return false

        // check if a request for the same placement is already loaded
        return loadedRequests.any { it.first.placementId == placementInfo.placementId }
    }

    /**
     * Destroys the failed request. If it was the placement currently being tried, the loop is
     * rescheduled at once instead of waiting for the next gap.
     */
    fun onAdLoadFailed(placementId: String) {
        try {
            val matchingRequest = findRequestByPlacement(placementId)

            if (matchingRequest != null) {
                destroyRequest(matchingRequest, false, "")

                // If the failed placement is the current one, move on to the next one right away
                val requestIndex = currentWFConfig?.indexOf(matchingRequest.first) ?: -1
                // A failure from an earlier placement that is still in flight does not move the
                // waterfall along.
                if (requestIndex == currentWFIndex) {
                    // Restarts the loop with no delay, and the loop then runs only while
                    // waterfallRunning is true.
                    scheduleLoadAfterDelay(0)
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: onAdLoadFailed: error: $e"))
        }
    }

    /**
     * Usually called from inside the load loop. Cancelling waterfallJob cancels that calling
     * coroutine, but this method still finishes because nothing in it suspends.
     */
    suspend fun endWaterfallIteration() {
        // The guard prevents a second summary and restart once the iteration has already stopped.
        if (!waterfallRunning) return
        waterfallJob?.cancel()
        waterfallRunning = false

        trackIterationBasicIn(currentWFRid)
        trackLoadFailure()

        // restartWaterfall(false) leaves wfRidAtConsumption unchanged.
        restartWaterfall(false)
    }

    /**
     * Sends load_fail with the elapsed iteration time and how many placements were tried.
     */
    fun trackLoadFailure() {
        val loadTime = AdUtils.getTimeDifference(wfStartTime).toString()
        // Count of placements tried. Example: start index 1 and an end at index 5 (a config of
        // five) give 5-1-1 = 3, for indices 2, 3 and 4.
        val loadData = "@" + (currentWFIndex - (wfStartRequestIndex) - 1) + "@" + currentWFRid

        CustomAdapter.instance.sendPSCustomAdapterTracking(
            "ps_custom_adapter_external", getTrackingAdType(),
            "load_fail", "", loadTime, wfTypeOnStart, loadData
        )
    }

    /**
     * Collects, in config order, every placement with a record for this rid. The result is flagged
     * true if any record's reason is load_success.
     */
    fun trackIterationBasicIn(currentWFRid: Int) {
        try {
            val placementIds = mutableListOf<String>()
            val loadTimeList = mutableListOf<String>()
            val failReasonList = mutableListOf<String>()
            var isLoadSuccessII = false

            if (currentWFConfig != null) {
                currentWFConfig!!.forEach { placement ->
                    val trackingDetails = requestTrackingDetails[placement.placementId + "::" + currentWFRid]

                    if (trackingDetails != null) {
                        val details = trackingDetails.split("::")

                        // Records without both an elapsed value and a reason are skipped.
                        if (details.size >= 2) {
                            placementIds.add(placement.placementId)
                            loadTimeList.add(details[0])
                            failReasonList.add(details[1])

                            if (details[1] == "load_success") {
                                isLoadSuccessII = true
                            }
                        }
                    }
                }
            }

            // Marks the rid at which the iteration summary was last sent, for
            // sendRequestCompareTracking.
            wfRidAtRequestExternal = this.currentWFRid

            var ceilLinearVal = runtimeConfig.getExternalFlowCeilMultiplier(adType)

            var ceilVal = -1.0

            if (ceilLinearVal != -1.0 && historicCpm != -1.0) {
                ceilVal = ceilLinearVal * historicCpm
            }

            var floorLinearVal = runtimeConfig.getExternalFlowFloorMultiplier(adType)
            var floorVal = -1.0

            if (floorLinearVal != -1.0 && historicCpm != -1.0) {
                floorVal = floorLinearVal * historicCpm
            }

            var loadData = currentWFRid.toString() + "@" + (if (isLoadSuccessII) "true" else "false") +
                    "@" +
                    (if (ceilVal != -1.0) "1@" + ceilVal else "0@" + 0) + "@" +
                    (if (floorVal != -1.0) "1@" + floorVal else "0@" + 0)

            CustomAdapter.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external", getTrackingAdType(), "request_external",
                placementIds.joinToString("@"), loadTimeList.joinToString("@"),
                failReasonList.joinToString("@"), loadData
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: fireWaterFallIterationTracking: error: $e"))
        }
    }

    /**
     * Replaces any running loop with a new one that waits delaySeconds and then tries one
     * placement per configured gap while the waterfall runs.
     */
    fun scheduleLoadAfterDelay(delaySeconds: Int) {
        waterfallJob?.cancel()

        waterfallJob = TaskScheduler.launchDefault {
            delay(delaySeconds * 1000L)

            // The loop ends once the coroutine is cancelled or waterfallRunning turns false.
            while (this.isActive && this@ExternalWaterfallAdapter.isWaterfallRunning()) {
                // will make the waterfall start time present only when initial load is initiated
                if (freshWaterfallStart) setWFStartTime(AdUtils.getCurrentTimestamp())

                runLoadIteration()

                delay(runtimeConfig.getExternalFlowNextLineRequestGap(adType) * 1000L)
            }
        }
    }

    /**
     * resetWF records the rid at which the shown ad was consumed, even when the restart itself is
     * skipped because a waterfall is running.
     */
    open fun restartWaterfall(resetWF: Boolean) {
        if (resetWF) wfRidAtConsumption = currentWFRid

        if (waterfallRunning) return

        // destroy live requests
        val currentWFRequests = activeRequests.toList()
        for (requestInfo in currentWFRequests) {
            destroyRequest(requestInfo, false, "")
        }

        Logger2.d("Debug:", "mediation log: max: customAdapter: external: restarting waterfall now")

        // Resetting the index to -1 lets applyCeil and runLoadIteration count from the top of the
        // config.
        currentWFIndex = -1
        startWaterfall(false)
    }

    /**
     * Runs on a background coroutine. resetPrevRequestResult only affects the backoff step chosen
     * after this start.
     */
    open fun startWaterfall(resetPrevRequestResult: Boolean) {
        TaskScheduler.launchDefault {
            if (isWaterfallRunning()) {
                Logger2.d("Debug:", "mediation log: max: customAdapter: external: waterfall already running, returning..")
                return@launchDefault
            }

            val config = currentWFConfig
            if (config == null) {
                Logger2.d("Debug:", "mediation log: max: customAdapter: external: config is empty, returning..")
                return@launchDefault
            } else if (config.isEmpty()) {
                Logger2.d("Debug:", "mediation log: max: customAdapter: external: config is empty, returning..")
                return@launchDefault
            }

            // Per-placement records from the previous iteration are dropped before the rid
            // changes.
            clearRequestTrackingDetails()

            // Increment and set the request id on every fresh new iteration
            val userDataInstance = CustomAdapter.instance.customAdapterUserData
            // The persisted counter is bumped first, so each start gets a new rid.
            userDataInstance.incrementExternalWFRequestIdForAdType(adType)
            setCurrentWFRid(userDataInstance.getExternalWFRequestIdForAdType(adType))

            waterfallRunning = true

            Logger2.d(
                "Debug:",
                "mediation log: max: customAdapter: external: scheduling new waterfall iteration for adType: ${getTrackingAdType()}"
            )
            setFreshWaterfallStart(true)
            val loadedPlacementCPM = ExternalFlowHandler.instance.getHistoricCpmAverage(adType)
            setHistoricCpm(loadedPlacementCPM)
            applyCeil()
            // The start index is read after applyCeil, so skipped placements are excluded from
            // positions and counts.
            setWFStartRequestIndex(getCurrentWFIndex())
            // The delay uses the step value from before the update on the next line.
            scheduleLoadAfterDelay(requestStepCount)
            // Backoff example: starting at step 1, successive starts wait 1, 2, 4, 8, 16, 32, 64,
            // 64 seconds; a start after a load, or one with resetPrevRequestResult set, waits the
            // current step and then resets it to 1.
            setRequestStepCount(if (resetPrevRequestResult || requestStepCount == 0) 1 else (requestStepCount * 2).coerceAtMost(64))
        }
    }

    /**
     * Moves the waterfall start point past the leading placements whose cpm is above the ceil
     * (historic cpm times the ceil multiplier). Loading starts at (currentWFIndex + 1).
     */
    fun applyCeil() {
        // Assumes currentWFIndex is -1 on entry, as restartWaterfall sets it; if the first
        // placement is at or under the ceil, the index stays there.
        try {
            Logger2.d("Debug:", "mediation log: max: customAdapter: historicCpm: Applying ceil.")

            if (historicCpm == -1.0) return

            val ceilValue = runtimeConfig.getExternalFlowCeilMultiplier(adType)

            if (ceilValue == -1.0) return

            // Skip leading placements whose cpm is above the ceil
            if (currentWFConfig != null) {
                for (index in currentWFConfig!!.indices) {
                    val currentIndexCPM = currentWFConfig!![index].cpm
                    // Example: ceil 3.0 and cpms 5, 4, 2, 1 leave the index at 1, so loading
                    // starts at the placement with cpm 2; if every placement is above the ceil,
                    // the first pass reaches the end.
                    if (currentIndexCPM > historicCpm * ceilValue) {
                        currentWFIndex = index
                    } else {
                        break
                    }
                }
            }

            Logger2.d(
                "customAdapter: ", "mediation log: max: customAdapter: historicCpm: start point for waterfall after ceil application is: "
                        + (currentWFIndex + 1) + " Ceil Value: " + (historicCpm * ceilValue)
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: incrementValidWFForCeil: error: $e"))
        }
    }

    fun isWaterfallRunning(): Boolean {
        return waterfallRunning
    }

    fun getWFStartRequestIndex(): Int {
        return wfStartRequestIndex
    }

    fun getWFRidAtSessionStart(): Int {
        return wfRidAtSessionStart
    }

    fun getWFRidAtRequestExternal(): Int {
        return wfRidAtRequestExternal
    }

    fun getWFRidAtConsumption(): Int {
        return wfRidAtConsumption
    }

    fun getWFTypeOnStart(): String {
        return wfTypeOnStart
    }

    /**
     * The first entry for an ad unit sends a request_ping marked success; every call appends one
     * status entry.
     */
    fun appendPsIdLoadStatus(maxAdUnitId: String, psPlacementId: String, loadSuccess: Boolean, loadTime: Long) {
        try {
            var psIds = psIdLoadStatus[maxAdUnitId]

            if (psIds == null) {
                psIds = ArrayList()
                val loadData = "$maxAdUnitId@$psPlacementId@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@"
                CustomAdapter.instance.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external", getTrackingAdType(), "request_ping",
                    "", "success", "", loadData
                )
            }

            // Example entry: "p1::true::120".
            psIds.add(psPlacementId + "::" + (if (loadSuccess) "true" else "false") + "::" + loadTime)
            psIdLoadStatus[maxAdUnitId] = psIds
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: appendPsIdLoadStatus: error: $e"))
        }
    }

    fun clearRequestTrackingDetails() {
        try {
            requestTrackingDetails.clear()
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: clearPlacementDataForWaterFallIteration: error: $e"))
        }
    }

    /**
     * stack_cleared is sent only if the ad unit had stored entries.
     */
    fun resetPsIdRequestData(maxAdUnitId: String) {
        val resetPsIdData = psIdLoadStatus.remove(maxAdUnitId)

        if (resetPsIdData != null) {
            CustomAdapter.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external", getTrackingAdType(),
                "stack_cleared", "", "", "", "$maxAdUnitId@@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@@"
            )
        }
    }

    /**
     * Counts one missed show against every loaded request, destroys those at their limit, and
     * restarts once if any was destroyed.
     */
    fun incrementAdNotShownAndDestroy(networkName: String) {
        // The lowercase match skips names containing either marker regardless of case.
        val isCustomNetwork = ((networkName.lowercase(Locale.ROOT).contains("psmaxcustomadapter".lowercase(Locale.ROOT))) ||
                (networkName.lowercase(Locale.ROOT).contains("custom event".lowercase(Locale.ROOT))))

        if (isCustomNetwork) return

        var isRestartNeeded = false

        val networkRequestToDestroy = mutableListOf<Pair<PlacementInfo, AdNetworkAdapter>>()

        for ((first, second) in loadedRequests) {
            second.incrementNotShownCount()
            val notShownCount = second.getNotShowCount()

            // Example: a limit of 3 and an increment of 2 mean a request in
            // adUnitsLoadAcknowledged is destroyed at its fifth missed show, and others at their
            // third.
            var maxNotShownValue = runtimeConfig.getExternalFlowLoadedAdNotShownCount(adType)

            if (adUnitsLoadAcknowledged.contains(first to second)) {
                maxNotShownValue += runtimeConfig.getExternalFlowLoadSuccessIncrementValue(adType)
            }

            // A count of -1 never triggers destruction.
            if (notShownCount != -1 && notShownCount >= maxNotShownValue) {
                networkRequestToDestroy.add(first to second)
            }
        }

        // Destroying after the loop keeps loadedRequests unchanged while it is being iterated.
        for (request in networkRequestToDestroy) {
            destroyRequest(request, true, "not_shown_threshold")
            isRestartNeeded = true
        }

        if (isRestartNeeded) restartWaterfall(true)
    }

    fun getEncodedRequestIdForAdUnit(maxAdUnitId: String): String {
        return CustomAdapter.instance.customAdapterUserData.getEncodedRequestIdForAdUnit(maxAdUnitId)
    }

    /**
     * Returns the first in-flight request for the placement, or null.
     */
    fun findRequestByPlacement(placementId: String): Pair<PlacementInfo, AdNetworkAdapter>? {
        return activeRequests.find { it.first.placementId == placementId }
    }

    /**
     * The lookup uses pair equality, so a pair with the same placement and adapter finds the
     * stored job.
     */
    fun cancelRequestJob(requestInfo: Pair<PlacementInfo?, AdNetworkAdapter?>) {
        requestJobs[requestInfo]?.cancel()
        requestJobs.remove(requestInfo)
    }

    /**
     * A second record for the same placement and rid overwrites the first.
     */
    fun recordRequestTracking(placementId: String, wfRequestId: Int, loadedTime: Long, reason: String) {
        try {
            val keyToSave = "$placementId::$wfRequestId"
            requestTrackingDetails[keyToSave] = "$loadedTime::$reason"
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: createRequestTrackingDetails: error: $e"))
        }
    }

    fun isFreshWaterfallStart(): Boolean {
        return freshWaterfallStart
    }

    fun getWFStartTime(): Long {
        return wfStartTime
    }

    fun getHistoricCpm(): Double {
        return historicCpm
    }

    fun getAdUnitsLoadAcknowledged(): List<Pair<PlacementInfo, AdNetworkAdapter>> {
        return adUnitsLoadAcknowledged
    }

    /**
     * Returns the live list, not a copy; the other list and map getters below behave the same way.
     */
    fun getActiveRequests(): List<Pair<PlacementInfo, AdNetworkAdapter>> {
        return activeRequests
    }

    fun getCurrentWFConfig(): List<PlacementInfo>? {
        return currentWFConfig
    }

    fun getLoadedRequests(): List<Pair<PlacementInfo, AdNetworkAdapter>> {
        return loadedRequests
    }

    fun getTrackingExtra(): String {
        return trackingExtra
    }

    fun getRequestTrackingDetails(): HashMap<String, String> {
        return requestTrackingDetails
    }

    fun getAdType(): Int {
        return adType
    }

    fun getTrackingAdType(): String {
        return AdUtils.getTrackAdType(adType)
    }

    fun getRuntimeConfig(): CustomAdapterRuntimeConfig {
        return runtimeConfig
    }

    fun getRequestStepCount(): Int {
        return requestStepCount
    }

    fun getCurrentWFIndex(): Int {
        return currentWFIndex
    }

    fun getPsIdLoadStatus(): Map<String, List<String>> {
        return psIdLoadStatus
    }

    fun getCurrentWFRid(): Int {
        return currentWFRid
    }

    fun getPrevIterationWFEndReached(): Boolean {
        return prevIterationWFEndReached
    }

    fun setFreshWaterfallStart(freshWaterfallStart: Boolean) {
        this.freshWaterfallStart = freshWaterfallStart
    }

    fun setWFStartTime(wfStartTime: Long) {
        this.wfStartTime = wfStartTime
    }

    fun setHistoricCpm(historicCpm: Double) {
        this.historicCpm = historicCpm
    }

    /**
     * Sets the flag directly without starting or stopping the load loop.
     */
    fun setWaterfallRunning(waterfallRunning: Boolean) {
        this.waterfallRunning = waterfallRunning
    }

    fun setCurrentWFConfig(currentWFConfig: List<PlacementInfo>?) {
        this.currentWFConfig = currentWFConfig
    }

    fun setTrackingExtra(trackingExtra: String) {
        this.trackingExtra = trackingExtra
    }

    fun setViewExtra(viewExtra: String) {
        this.viewExtra = viewExtra
    }

    fun setRequestStepCount(requestStepCount: Int) {
        this.requestStepCount = requestStepCount
    }

    fun setWFStartRequestIndex(wfStartRequestIndex: Int) {
        this.wfStartRequestIndex = wfStartRequestIndex
    }

    fun setCurrentWFRid(currentWFRid: Int) {
        this.currentWFRid = currentWFRid
    }

    fun setPrevIterationWFEndReached(prevIterationWFEndReached: Boolean) {
        this.prevIterationWFEndReached = prevIterationWFEndReached
    }

    fun setWFRidAtConsumption(wfRidAtConsumption: Int) {
        this.wfRidAtConsumption = wfRidAtConsumption
    }

    fun setWFRidAtRequestExternal(wfRidAtRequestExternal: Int) {
        this.wfRidAtRequestExternal = wfRidAtRequestExternal
    }

    fun setWFRidAtSessionStart(wfRidAtSessionStart: Int) {
        this.wfRidAtSessionStart = wfRidAtSessionStart
    }

    fun setWFTypeOnStart(wfTypeOnStart: String) {
        this.wfTypeOnStart = wfTypeOnStart
    }

    fun setCurrentRequest(currentRequest: Pair<PlacementInfo, AdNetworkAdapter>?) {
        this.currentRequest = currentRequest
    }

    /**
     * With no stored entries for the ad unit, sends a request_ping marked fail together with
     * sdkNotifyLoaded.
     */
    fun sendRequestTracking(maxAdUnitId: String, sdkNotifyLoaded: Boolean) {
        try {
            val psIds = psIdLoadStatus[maxAdUnitId]

            if (psIds == null) {
                val loadData = "$maxAdUnitId@@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@"
                CustomAdapter.instance.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external", getTrackingAdType(), "request_ping",
                    "", "fail", if (sdkNotifyLoaded) "true" else "false", loadData
                )
                return
            }

            val requestedPsIds = mutableListOf<String>()
            val psIdLoadTime = mutableListOf<String>()
            val psIdLoadSuccess = mutableListOf<String>()

            var sdkAdUnitIdLoaded = ""
            var sdkAdUnitIdCPM = "0"

            for (psId in psIds) {
                val idSplit = psId.split("::")

                // Entries with fewer than three parts are skipped.
                if (idSplit.size >= 3) {
                    requestedPsIds.add(idSplit[0])
                    psIdLoadSuccess.add(idSplit[1])
                    psIdLoadTime.add(idSplit[2])

                    // The last entry marked true wins as the loaded id.
                    if (idSplit[1] == "true") sdkAdUnitIdLoaded = idSplit[0]
                }
            }

            val maxLoadedRequest = getMaxCpmLoadedRequest()
            // Reports the highest loaded cpm, or "0" when nothing is loaded.
            if (maxLoadedRequest != null) sdkAdUnitIdCPM = maxLoadedRequest.first.cpm.toString()

            val adUnitIdToSend = "$maxAdUnitId@$sdkAdUnitIdLoaded@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@$sdkAdUnitIdCPM"

            CustomAdapter.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external", getTrackingAdType(),
                "request", requestedPsIds.joinToString("@"),
                psIdLoadSuccess.joinToString("@"), psIdLoadTime.joinToString("@"), adUnitIdToSend
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun sendLoadMaxSuccessTracking(maxAdUnitId: String, psPlacementId: String, requestInfo: Pair<PlacementInfo, AdNetworkAdapter>) {
        try {
            val loadData = "$maxAdUnitId@$psPlacementId@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@${requestInfo.first.placementId}"
            CustomAdapter.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external", getTrackingAdType(), "load_max",
                requestInfo.first.networkName, "", requestInfo.first.cpm.toString(), loadData
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: sendLoadMaxSuccessTracking: error: $e"))
        }
    }

    fun sendRequestCompareTracking(adUnitId: String) {
        try {
            val requestedPsIds = mutableListOf<String>()
            val psIdLoadSuccess = mutableListOf<String>()

            var loadRequestData: String

            // With nothing loaded, reports "-1" and "false@0" instead of per-request lists.
            if (loadedRequests.isEmpty()) {
                psIdLoadSuccess.add("-1")
                loadRequestData = "false@0"
            } else {
                for (requests in loadedRequests) {
                    requestedPsIds.add(requests.first.networkName)
                    psIdLoadSuccess.add(requests.first.cpm.toString())
                }
                loadRequestData = "true@" + loadedRequests.size
            }

            // Example: a session-start rid of 10 and a last summary at rid 13 give 3; a current
            // rid of 15 consumed at 14 gives 1.
            val wfRidDifferenceAtExternal = (wfRidAtRequestExternal - wfRidAtSessionStart)
            val wfRidDifferenceAtConsumption = (currentWFRid - wfRidAtConsumption)

            val loadData = "$adUnitId@@${getEncodedRequestIdForAdUnit(adUnitId)}@" +
                    wfRidDifferenceAtExternal + "@" + wfRidDifferenceAtConsumption + "@" +
                    ExternalFlowHandler.instance.getLoadCountForAdUnit(adUnitId)

            CustomAdapter.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external", getTrackingAdType(), "request_compare",
                requestedPsIds.joinToString("@"), psIdLoadSuccess.joinToString("@"),
                loadRequestData, loadData
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: sendRequestCompareTracking: error: $e"))
        }
    }
}

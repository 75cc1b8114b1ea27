/*
 * Adapts rewarded ads from several ad networks into an external waterfall run for the max
 * mediation flow, through one shared instance built from the custom-adapter config.
 * loadAdForPlacement starts per-network loads and records each started request in the inherited
 * activeRequests list. Network callbacks feed tracking and the base class's load, click, display
 * and hide handlers. processLoadRequest and processDisplayRequest answer max by choosing the
 * highest-CPM entry in loadedRequests. The listener given at display time receives the later
 * display, reward and hide callbacks until a hide or a display failure clears it, and
 * destroyRequest removes a request from every list.
 */
package app.rewarded

import listeners.RewardedEventListener
import adapter.inmobi.AdMobMediationAdapter
import adapter.inmobi.AdNetworkAdapter
import adapter.inmobi.BidMachineAdapter
import adapter.inmobi.ChartboostAdapter
import adapter.inmobi.FyberAdapter
import adapter.inmobi.InMobiAdapter
import adapter.inmobi.IronSourceAdapter
import adapter.inmobi.UnityAdapter
import adapter.inmobi.VerveAdapter
import adapter.inmobi.VungleAdapter
import adapter.inmobi.ExternalFlowHandler
import admon.mediation.AdmonMediation
import app.adapter.config.ExternalFlowConfig
import app.adapter.config.PlacementInfo
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.availableMemory
import mediation.customadapter.CustomAdapter

/**
 * The value 3 passed to the base class is the same value passed to setNetworkShown in
 * onRewardedAdDisplayed.
 */
class RewardedCustomAdapter private constructor(config: ExternalFlowConfig) : ExternalWaterfallAdapter(3) {
    /**
     * Only processDisplayRequest sets this listener, and hide or display failure clears it, so
     * callbacks arriving after those events reach no listener.
     */
    var rewardedListener: RewardedEventListener? = null

    companion object InstanceHolder {
        @Volatile
        private var sharedInstance: RewardedCustomAdapter? = null

        /**
         * The getter is exposed to Java as instance(), and every access reruns getInstance,
         * including its config check.
         */
        @get:JvmName("instance") val instance: RewardedCustomAdapter? get() = getInstance()

        /**
         * Returns null whenever the external-flow config is missing, even if an instance already
         * exists. The config is used only for the first construction, so later config changes are
         * ignored, and any exception is logged and yields null.
         */
        fun getInstance(): RewardedCustomAdapter? {
            var adapter: RewardedCustomAdapter? = null
            try {
                val config = CustomAdapter.getInstance().getCustomAdapterExternalFlowWCConfig()
                if (config == null) {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: Get Instance called on null")
                    return null
                }

                // The unlocked check skips synchronization on later calls, and the second check
                // inside the lock stops two racing threads from each building an instance.
                if (sharedInstance === null) {
                    synchronized(this) {
                        if (sharedInstance === null) {
                            sharedInstance = RewardedCustomAdapter(config)
                        }
                    }
                }
                adapter = sharedInstance
            } catch (e: Exception) {
                AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: rewarded: getInstance: error: $e"))
            }
            return adapter
        }
    }

    init {
        // Construction sets the waterfall config from the video section of the external-flow
        // config.
        setCurrentWFConfig(config.getVideoConfig())
    }

    fun onRewardedAdLoaded(placementId: String, cpm: Int, loadTime: Long) {
        // Tracking is recorded with status "load_success" before the base class is told the
        // placement loaded.
        recordRequestTracking(placementId, cpm, AdUtils.getTimeDifference(loadTime), "load_success")
        onAdLoaded(placementId)
    }

    fun onRewardedAdLoadFailed(placementId: String, cpm: Int, loadTime: Long, error: String) {
        // The network's error string takes the place of "load_success" as the tracked status.
        recordRequestTracking(placementId, cpm, AdUtils.getTimeDifference(loadTime), error)
        onAdLoadFailed(placementId)
    }

    fun onRewardedAdClicked() {
        try {
            // If the listener throws, the exception is caught before onAdClicked runs, so the base
            // class never sees that click.
            rewardedListener?.onRewardedAdClicked()
            onAdClicked()
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdClicked: error: $e"))
        }
    }

    /**
     * Intentionally empty, because the reward is delivered through onUserRewarded.
     */
    fun onRewardedAdVideoCompleted() {
    }

    fun onUserRewarded() {
        // The reward amount is fixed at 1, and unlike its sibling callbacks this one has no
        // try/catch, so a listener exception propagates to the caller.
        rewardedListener?.onUserRewarded(1)
    }

    fun onRewardedAdDisplayed(extras: Map<String, String>? = null) {
        try {
            // Everything inside runs only when a listener is set, so with no listener neither
            // setNetworkShown nor onAdDisplayed is called.
            rewardedListener?.let {
                // currentRequest is the pair that processDisplayRequest is showing.
                val requestInfo = currentRequest
                if (requestInfo != null) {
                    val placementInfo = requestInfo.first as PlacementInfo?
                    if (placementInfo != null) {
                        ExternalFlowHandler.getInstance().setNetworkShown(3, placementInfo.networkName)
                    }
                }

                it.onRewardedAdDisplayed(extras)
                onAdDisplayed()
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdDisplayed: error: $e"))
        }
    }

    fun onRewardedAdDisplayFailed(errorCode: Int) {
        try {
            rewardedListener?.onRewardedAdDisplayFailed(errorCode)
            // The listener is cleared after being notified, so later callbacks for this ad are
            // dropped.
            rewardedListener = null
            // The base class gets the code as text, for example -5602 becomes "-5602".
            onAdDisplayFailed(errorCode.toString())
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdDisplayFailed: error: $e"))
        }
    }

    fun onRewardedAdHidden() {
        try {
            rewardedListener?.onRewardedAdHidden()
            // A hidden ad ends the display cycle, so the listener is released before the base hide
            // handling runs.
            rewardedListener = null
            onAdHidden()
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdHidden: error: $e"))
        }
    }

    /**
     * Picks a network adapter by an exact, case-sensitive match on networkName, creating each one
     * with the current waterfall request id. The adapter is kept only if loadRewardedAd returns
     * true; a false return or an unknown name drops the placement with only a log line.
     */
    override fun loadAdForPlacement(placementInfo: PlacementInfo) {
        try {
            var adNetworkAdapter: AdNetworkAdapter? = null

            when (placementInfo.networkName) {
                "inmobi" -> {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to inmobi")
                    val inmobiAdapter = InMobiAdapter(getCurrentWFRid())
                    if (inmobiAdapter.loadRewardedAd(placementInfo)) {
                        adNetworkAdapter = inmobiAdapter
                    }
                }
                "ironsource" -> {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to IronSource")
                    val ironSourceAdapter = IronSourceAdapter(getCurrentWFRid())
                    if (ironSourceAdapter.loadRewardedAd(placementInfo)) {
                        adNetworkAdapter = ironSourceAdapter
                    }
                }
                "vungle" -> {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to vungle")
                    val vungleAdapter = VungleAdapter(getCurrentWFRid())
                    if (vungleAdapter.loadRewardedAd(placementInfo)) {
                        adNetworkAdapter = vungleAdapter
                    }
                }
                "gam" -> {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to GAM")
                    // The "gam" name maps to the AdMob mediation adapter.
                    val gamAdapter = AdMobMediationAdapter(getCurrentWFRid())
                    if (gamAdapter.loadRewardedAd(placementInfo)) {
                        adNetworkAdapter = gamAdapter
                    }
                }
                "fyber" -> {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to Fyber")
                    val fyberAdapter = FyberAdapter(getCurrentWFRid())
                    if (fyberAdapter.loadRewardedAd(placementInfo)) {
                        adNetworkAdapter = fyberAdapter
                    }
                }
                "unity" -> {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to unity")
                    val unityAdapter = UnityAdapter(getCurrentWFRid())
                    if (unityAdapter.loadRewardedAd(placementInfo)) {
                        adNetworkAdapter = unityAdapter
                    }
                }
                "verve" -> {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to Verve")
                    val verveAdapter = VerveAdapter(getCurrentWFRid())
                    if (verveAdapter.loadRewardedAd(placementInfo)) {
                        adNetworkAdapter = verveAdapter
                    }
                }
                "bidmachine" -> {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to BidMachine")
                    val bidMachineAdapter = BidMachineAdapter(getCurrentWFRid())
                    if (bidMachineAdapter.loadRewardedAd(placementInfo)) {
                        adNetworkAdapter = bidMachineAdapter
                    }
                }
                "chartboost" -> {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: load request to Chartboost")
                    val chartboostAdapter = ChartboostAdapter(getCurrentWFRid())
                    if (chartboostAdapter.loadRewardedAd(placementInfo)) {
                        adNetworkAdapter = chartboostAdapter
                    }
                }
                else -> {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: no valid network in load request ${placementInfo.networkName}")
                }
            }

            // Only started loads enter activeRequests; moving them into loadedRequests is left to
            // the load callbacks handled by the base class.
            if (adNetworkAdapter != null) {
                activeRequests.add(Pair(placementInfo, adNetworkAdapter))
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: rewarded: loadAdForPlacement: error: $e"))
        }
    }

    /**
     * Returns false at once if either half of the pair is null. Otherwise it destroys the network
     * ad, removes the pair from the active, loaded and acknowledged lists and cancels its job,
     * returning true only if every step finishes. An exception partway leaves the lists partly
     * updated.
     */
    override fun destroyRequest(requestInfo: Pair<PlacementInfo?, AdNetworkAdapter?>, trackMemory: Boolean, destroyReason: String): Boolean {
        var success = false
        var initialMemory = -1L

        try {
            if (requestInfo.first == null || requestInfo.second == null) {
                return false
            }

            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: rewarded: Destroying request: ${(requestInfo.first as PlacementInfo).placementId}")

            if (trackMemory) {
                // -1 marks that no memory reading was taken, and it stays -1 when trackMemory is
                // false.
                initialMemory = availableMemory
            }

            (requestInfo.second as AdNetworkAdapter).destroyRewarded()
            activeRequests.remove(requestInfo)
            loadedRequests.remove(requestInfo)
            cancelRequestJob(requestInfo)
            adUnitsLoadAcknowledged.remove(requestInfo)

            if (trackMemory) {
                val finalMemory = availableMemory
                val finalCpmList = (requestInfo.first as PlacementInfo).cpm.toString()
                // Formats the memory readings before and after destruction as "initial@final", for
                // example "512@640".
                val memoryInfo = "$initialMemory@$finalMemory"

                CustomAdapter.getInstance().sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external",
                    getTrackingAdType(),
                    "ad_flushed",
                    (requestInfo.first as PlacementInfo).networkName,
                    finalCpmList,
                    memoryInfo,
                    destroyReason
                )
            }
            success = true
        } catch (e: Exception) {
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: Exception while destroying request: ${e.message}")
            AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: rewarded: destroyRequest: error: $e"))
        }

        return success
    }

    fun processLoadRequest(rewardedListenerInterface: RewardedEventListener, psPlacementId: String, maxAdUnitId: String): Boolean {
        try {
            Logger2.d("customAdapter: ", "mediation log: customAdapter: external: received load request from max for ps placement id: $psPlacementId")

            // Reads the CPM floor set for this ps placement, which the best loaded ad must meet.
            val requiredCpm = ExternalFlowHandler.getInstance().getCpmForPsPlacementId(psPlacementId)
            val maxPair = getMaxCpmLoadedRequest()

            // With no loaded request there is nothing to offer, so max receives 204.
            if (maxPair == null || maxPair.first == null) {
                rewardedListenerInterface.onRewardedAdLoadFailed(204)
                return false
            }

            val maxCpmPlacementInfo = maxPair.first as PlacementInfo

            // Fails once every loaded ad has already been promised. For example, 2 loaded and 2
            // acknowledged gives 2 >= 2, which returns 204. Only list sizes are compared.
            if (adUnitsLoadAcknowledged.size >= loadedRequests.size) {
                rewardedListenerInterface.onRewardedAdLoadFailed(204)
                return false
            }

            // Success requires the best CPM to reach the floor. For example, a best CPM of 150
            // passes a floor of 120 but fails a floor of 200 with 204.
            if (maxCpmPlacementInfo.cpm >= requiredCpm) {
                Logger2.d("customAdapter: ", "mediation log: CustomAdapter: external: returning ad load success: ${maxCpmPlacementInfo.cpm} ${requiredCpm} ${maxCpmPlacementInfo.placementId} ${maxCpmPlacementInfo.networkName}")

                val extraMap = (maxPair.second as AdNetworkAdapter).getExtraInfo()

                // An empty extras map is sent as null, never as an empty map.
                if (!extraMap.isEmpty()) {
                    rewardedListenerInterface.onRewardedAdLoaded(extraMap)
                } else {
                    rewardedListenerInterface.onRewardedAdLoaded(null)
                }

                // Recording the pair as acknowledged makes it count against the size check above
                // on later requests.
                adUnitsLoadAcknowledged.add(maxPair)
                sendLoadMaxSuccessTracking(maxAdUnitId, psPlacementId, maxPair)
                return true
            } else {
                Logger2.d("customAdapter: ", "mediation log: customAdapter: external: returning ad load fail: ${maxCpmPlacementInfo.cpm} ${requiredCpm} ${maxCpmPlacementInfo.placementId} ${maxCpmPlacementInfo.networkName}")
                rewardedListenerInterface.onRewardedAdLoadFailed(204)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: rewarded: processMaxLoadRequest: error: $e"))
            // Any exception is reported to max as -5209, and the method then falls through to
            // return false.
            rewardedListenerInterface.onRewardedAdLoadFailed(-5209)
        }

        return false
    }

    /**
     * Unlike processLoadRequest, this method has no try/catch, so exceptions from showRewardedAd
     * or tracking reach the caller.
     */
    fun processDisplayRequest(rewardedListenerInterface: RewardedEventListener, psPlacementId: String, maxAdUnitId: String) {
        if (loadedRequests.isEmpty()) {
            rewardedListenerInterface.onRewardedAdDisplayFailed(-5602)
            return
        }

        val maxCpmRequest = getMaxCpmLoadedRequest()

        if (maxCpmRequest == null || maxCpmRequest.first == null || maxCpmRequest.second == null) {
            rewardedListenerInterface.onRewardedAdDisplayFailed(-5602)
            return
        }

        // The listener is stored before showRewardedAd, so callbacks fired during the show call
        // reach it.
        rewardedListener = rewardedListenerInterface

        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: Rewarded: Display request ${(maxCpmRequest.first as PlacementInfo).networkName}")

        (maxCpmRequest.second as AdNetworkAdapter).showRewardedAd((maxCpmRequest.first as PlacementInfo).placementId)

        // After show, the pair's job is cancelled and the pair becomes currentRequest, for use by
        // onRewardedAdDisplayed. It is also removed from loadedRequests so it cannot be shown
        // twice.
        cancelRequestJob(maxCpmRequest)
        currentRequest = maxCpmRequest
        loadedRequests.remove(maxCpmRequest)

        val requestedPsCpm = ExternalFlowHandler.getInstance().getCpmForPsPlacementId(psPlacementId)
        // Builds the view tracking string as
        // "adUnit@psPlacement@encodedRequestId@networkPlacementId".
        trackingExtra =
            "$maxAdUnitId@$psPlacementId@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@${(maxCpmRequest.first as PlacementInfo).placementId}"
        // Records the requested floor next to the served CPM, for example "120@150".
        viewExtra = "$requestedPsCpm@${(maxCpmRequest.first as PlacementInfo).cpm}"

        // Sends a view_request event whose cpm and memory fields are empty strings.
        CustomAdapter.getInstance().sendPSCustomAdapterTracking(
            "ps_custom_adapter_external",
            getTrackingAdType(),
            "view_request",
            (maxCpmRequest.first as PlacementInfo).networkName,
            "", "", trackingExtra
        )
    }
}

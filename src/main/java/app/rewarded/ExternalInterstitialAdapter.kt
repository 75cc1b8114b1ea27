/*
 * Connects one shared interstitial waterfall to individual ad networks on one side and to MAX load
 * and display requests on the other. loadAdForPlacement picks a network adapter from the
 * placement's network name and tracks the pair in activeRequests only when that network accepts
 * the load. Network callbacks record timing and then pass control to the inherited onAdLoaded or
 * onAdLoadFailed. processLoadRequest answers MAX from the highest-CPM loaded ad, checked against a
 * floor for the placement. processDisplayRequest shows that ad and stores the listener and
 * currentRequest, so that later display, click and hide callbacks reach the MAX listener, while
 * destroyRequest removes a request from every tracking collection.
 */
package app.rewarded

import adapter.inmobi.AdMobMediationAdapter
import adapter.inmobi.AdNetworkAdapter
import adapter.inmobi.BidMachineAdapter
import adapter.inmobi.ChartboostAdapter
import adapter.inmobi.ExternalFlowHandler
import adapter.inmobi.FyberAdapter
import adapter.inmobi.InMobiAdapter
import adapter.inmobi.IronSourceAdapter
import adapter.inmobi.UnityAdapter
import adapter.inmobi.VerveAdapter
import adapter.inmobi.VungleAdapter
import admon.mediation.AdmonMediation
import app.adapter.config.ExternalFlowConfig
import app.adapter.config.PlacementInfo
import listeners.InterstitialAdListener2
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.availableMemory
import mediation.customadapter.CustomAdapter

/**
 * The constructor is private, so instances come only from getInstance, which builds one only when
 * CustomAdapter returns a non-null external flow config.
 */
class ExternalInterstitialAdapter private constructor(wcConfig: ExternalFlowConfig) : ExternalWaterfallAdapter(1) {
    /**
     * This is the MAX-side listener for the ad now being shown, set by processDisplayRequest.
     * Display failure and hide set it back to null, so display and click events that arrive while
     * it is null reach no listener.
     */
    var listener: InterstitialAdListener2? = null
    
    /**
     * The waterfall config is read once, at construction. Because getInstance reuses the existing
     * instance, a config it fetches later never replaces this one.
     */
    init {
        // Initialize the waterfall config for interstitials
        currentWFConfig = wcConfig.getInterstitialConfig()
    }
    
    // Singleton
    companion object {
        /**
         * Volatile makes the double-checked locking in getInstance see a fully built instance
         * across threads.
         */
        @Volatile
        private var sharedInstance: ExternalInterstitialAdapter? = null

        /**
         * The JvmName annotation means Java callers see this getter as instance(). Each read runs
         * getInstance, so it can return null.
         */
        @get:JvmName("instance") val instance: ExternalInterstitialAdapter? get() = getInstance()

        /**
         * The config check runs before the instance check, so this returns null whenever the
         * config is missing, even if an instance already exists. Any exception is logged and also
         * gives null.
         */
        fun getInstance(): ExternalInterstitialAdapter? {
            try {
                val wcConfig = CustomAdapter.getInstance()
                    .getCustomAdapterExternalFlowWCConfig() ?: run {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: getInstance called on null"
                    )
                    return null
                }
                if (sharedInstance == null) {
                    // The second null check inside the lock stops two threads that both passed the
                    // outer check from each building an instance.
                    synchronized(this) {
                        if (sharedInstance == null) {
                            sharedInstance = ExternalInterstitialAdapter(wcConfig)
                        }
                    }
                }
                return sharedInstance
            } catch (e: Exception) {
                AdmonMediation.getInstance().getAdmonConfig().logException(
                    Exception(
                        "mediation log: max: customAdapter: external: interstitial: getInstance: error: $e"
                    )
                )
                return null
            }
        }
    }

    /**
     * Each call creates a new adapter, tagged with currentWFRid. Network names match only as exact
     * lowercase strings, and "gam" is routed to AdMobMediationAdapter.
     */
    override fun loadAdForPlacement(placementInfo: PlacementInfo) {
        try {
            // This stays null when the network's loadInterstitialAd returns false or the name is
            // unknown, so nothing gets tracked.
            var adapter: AdNetworkAdapter? = null
            when (placementInfo.networkName) {
                "unity" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to unity"
                    )
                    val unityAdapter = UnityAdapter(currentWFRid)
                    if (unityAdapter.loadInterstitialAd(placementInfo)) {
                        adapter = unityAdapter
                    }
                }

                "ironsource" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to IronSource"
                    )
                    val ironsourceAdapter = IronSourceAdapter(currentWFRid)
                    if (ironsourceAdapter.loadInterstitialAd(placementInfo)) {
                        adapter = ironsourceAdapter
                    }

                }

                "verve" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to Verve"
                    )
                    val verveAdapter = VerveAdapter(currentWFRid)
                    if (verveAdapter.loadInterstitialAd(placementInfo)) {
                        adapter = verveAdapter
                    }
                }

                "bidmachine" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to BidMachine"
                    )
                    val bidMachineAdapter = BidMachineAdapter(currentWFRid)
                    if (bidMachineAdapter.loadInterstitialAd(placementInfo)) {
                        adapter = bidMachineAdapter
                    }
                }

                "gam" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to GAM"
                    )
                    val adMobMediationAdapter = AdMobMediationAdapter(currentWFRid)

                    if (adMobMediationAdapter.loadInterstitialAd(placementInfo)) {
                        adapter = adMobMediationAdapter
                    }
                }

                "chartboost" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to Chartboost"
                    )
                    val chartboostAdapter = ChartboostAdapter(currentWFRid)
                    if (chartboostAdapter.loadInterstitialAd(placementInfo)) {
                        adapter = chartboostAdapter
                    }
                }

                "fyber" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to Fyber"
                    )
                    val fyberAdapter = FyberAdapter(currentWFRid)
                    if (fyberAdapter.loadInterstitialAd(placementInfo)) {
                        adapter = fyberAdapter
                    }
                }

                "inmobi" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to inmobi"
                    )
                    val inMobiAdapter = InMobiAdapter(currentWFRid)
                    if (inMobiAdapter.loadInterstitialAd(placementInfo)) {
                        adapter = inMobiAdapter
                    }
                }

                "vungle" -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to vungle"
                    )
                    val vungleAdapter = VungleAdapter(currentWFRid)
                    if (vungleAdapter.loadInterstitialAd(placementInfo)) {
                        adapter = vungleAdapter
                    }
                }

                else -> {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: no valid network name: ${placementInfo.networkName}"
                    )
                }
            }

            // Only loads the network accepted become active requests. This same pair is the key
            // that destroyRequest later removes from every collection.
            adapter?.let {
                activeRequests.add(Pair(placementInfo, it))
            }
        } catch (e: Exception) {
            // When an exception occurs, the request is logged and never added to activeRequests.
            Logger2.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: error in sending load request " + e.message
            )
            AdmonMediation.getInstance().getAdmonConfig().logException(
                Exception(
                    "mediation log: max: customAdapter: external: interstitial: loadAdForPlacement: error: $e"
                )
            )
        }
    }

    /**
     * Destroys an ad request
     * @return true, if request destroyed successfully, false otherwise
     */
    override fun destroyRequest(
        requestInfo: Pair<PlacementInfo?, AdNetworkAdapter?>,
        isForMaxFlush: Boolean,
        destroyReason: String
    ): Boolean {
        try {
            // If either half of the pair is null, the method returns false without touching the
            // network or any collection.
            if (requestInfo.first == null || requestInfo.second == null) return false

            Logger2.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: Interstitial: Destroying request: " + (requestInfo.first as PlacementInfo).placementId
            )

            // Memory is sampled only for a flush. Otherwise -1 is stored and not reported.
            val availableMemoryBefore =
                if (isForMaxFlush) availableMemory else -1L

            (requestInfo.second as AdNetworkAdapter).destroyInterstitial()
            // The pair is removed from the active, loaded and acknowledged collections, and its
            // pending job is cancelled, so it can no longer be chosen by getMaxCpmLoadedRequest or
            // counted in processLoadRequest.
            activeRequests.remove(requestInfo)
            loadedRequests.remove(requestInfo)
            cancelRequestJob(requestInfo)
            adUnitsLoadAcknowledged.remove(requestInfo)

            if (isForMaxFlush) {
                val availableMemoryAfter = availableMemory
                val networkCPM = (requestInfo.first as PlacementInfo).cpm
                val networkName = (requestInfo.first as PlacementInfo).networkName

                // The memory field is sent as "before@after". For example, readings of 300 and 450
                // are reported as "300@450", next to the network name, its CPM and the reason
                // passed in.
                CustomAdapter.getInstance().sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external",
                    getTrackingAdType(),
                    "ad_flushed",
                    networkName,
                    networkCPM.toString(),
                    "$availableMemoryBefore@${availableMemoryAfter}",
                    destroyReason
                )
            }

            return true
        } catch (e: Exception) {
            Logger2.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: Exception while destroying request: " + e.message
            )
            AdmonMediation.getInstance().getAdmonConfig().logException(
                Exception(
                    "mediation log: max: customAdapter: external: interstitial: destroyRequest: error: $e"
                )
            )
            // Any exception is logged and reported as false. Collections that were already updated
            // before the failure stay changed.
            return false
        }
    }

    /**
     * Processes load request from MAX
     * @param maxAdUnitId The MAX ad unit ID from which the request was received
     */
    fun processLoadRequest(
        interstitialListener: InterstitialAdListener2,
        psPlacementId: String,
        maxAdUnitId: String,
    ): Boolean {
        // Returns true and calls onInterstitialAdLoaded only when a loaded ad exists, fewer ads
        // are acknowledged than are loaded, and the best CPM meets the floor. Every other path
        // reports failure code 204, except an exception, which reports -5209.
        try {
            Logger2.d(
                "customAdapter: ",
                "mediation log: customAdapter: external: received load request from max for ps placement id: $psPlacementId"
            )

            // The floor is the CPM that ExternalFlowHandler assigns to this placement ID.
            val cpmFloor =
                ExternalFlowHandler.getInstance().getCpmForPsPlacementId(psPlacementId)
            val maxLoadedRequest = getMaxCpmLoadedRequest()
            if (maxLoadedRequest == null || maxLoadedRequest.first == null) {
                interstitialListener.onInterstitialAdLoadFailed(204)
                return false
            }
            val placementInfo = maxLoadedRequest.first as PlacementInfo
            // This compares counts, not this specific ad. With 2 loaded and 2 already
            // acknowledged, MAX gets 204 even though an ad exists.
            if (adUnitsLoadAcknowledged.size >= loadedRequests.size) {
                interstitialListener.onInterstitialAdLoadFailed(204)
                return false
            } else if (placementInfo.cpm >= cpmFloor) {
                Logger2.d(
                    "customAdapter: ",
                    "mediation log: customAdapter: external: returning ad load success: ${placementInfo.cpm} $cpmFloor ${placementInfo.placementId} ${placementInfo.networkName}"
                )

                val networkAdapter =  (maxLoadedRequest.second as AdNetworkAdapter)

                val adResponseInfo = networkAdapter.getExtraInfo()

                // An empty extra-info map is passed to the listener as null instead of an empty
                // map.
                if(adResponseInfo.isNotEmpty()){
                    interstitialListener.onInterstitialAdLoaded(adResponseInfo)
                }else {
                    interstitialListener.onInterstitialAdLoaded(null)
                }

                // The acknowledgement is added only after the success callback, and it counts
                // toward the size check on later load requests.
                adUnitsLoadAcknowledged.add(maxLoadedRequest)


                sendLoadMaxSuccessTracking(
                    maxAdUnitId,
                    psPlacementId,
                    maxLoadedRequest
                )


                return true
            } else {
                Logger2.d(
                    "customAdapter: ",
                    "mediation log: customAdapter: external: returning ad load fail: ${placementInfo.cpm} $cpmFloor ${placementInfo.placementId} ${placementInfo.networkName}"
                )

                interstitialListener.onInterstitialAdLoadFailed(204)

                return false
            }

        } catch (e: Exception) {

            AdmonMediation.getInstance().getAdmonConfig().logException(
                Exception(
                    "mediation log: max: customAdapter: external: interstitial: processMaxLoadRequest: error: $e"
                )
            )

            interstitialListener.onInterstitialAdLoadFailed(-5209)
            return false
        }
    }

    /**
     * Handles the display request from MAX
     */
    fun processDisplayRequest(
        interstitialListener: InterstitialAdListener2,
        psPlacementId: String,
        maxAdUnitId: String,
    ) {

        // Check if there's an ad loaded

        if (loadedRequests.isEmpty()) {
            // The same code, -5602, is used both when nothing is loaded and when the best pair has
            // a null half.
            interstitialListener.onInterstitialAdDisplayFailed(-5602)
            return
        }

        // Get the highest cpm ad

        val highestCpmAd = getMaxCpmLoadedRequest()

        if (highestCpmAd == null || highestCpmAd.first == null || highestCpmAd.second == null) {
            interstitialListener.onInterstitialAdDisplayFailed(-5602)
            return
        }

        // The listener and the current request are stored before the show call, so display
        // callbacks the network fires during showInterstitialAd see this ad.
        this.listener = interstitialListener
        currentRequest = highestCpmAd

        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: interstitial: display request " + (highestCpmAd.first as PlacementInfo).networkName
        )
        // Show the ad
        (highestCpmAd.second as AdNetworkAdapter).showInterstitialAd((highestCpmAd.first as PlacementInfo).placementId)
        // The job is cancelled after the show call. The ad then leaves loadedRequests, but here it
        // stays in activeRequests and adUnitsLoadAcknowledged.
        cancelRequestJob(highestCpmAd)

        // Remove from loaded requests
        loadedRequests.remove(highestCpmAd)
        // Prepare tracking info and send view request tracking

        val adUnitIdToCpmInfo =
            ExternalFlowHandler.getInstance().getCpmForPsPlacementId(psPlacementId).toString()
        // trackingExtra has the form
        // maxAdUnitId@psPlacementId@encodedRequestId@networkPlacementId. viewExtra pairs the
        // placement floor with the shown ad's CPM, so a floor of 5 and a CPM of 7 give "5@7".
        trackingExtra =
            "$maxAdUnitId@$psPlacementId@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@${(highestCpmAd.first as PlacementInfo).placementId}"
        viewExtra = "$adUnitIdToCpmInfo@${(highestCpmAd.first as PlacementInfo).cpm}"

        // The view_request event goes out with the CPM and memory fields left empty and
        // trackingExtra as the last value.
        CustomAdapter.getInstance().sendPSCustomAdapterTracking(
            "ps_custom_adapter_external",
            getTrackingAdType(),
            "view_request",
            (highestCpmAd.first as PlacementInfo).networkName,
            "",
            "",
            trackingExtra
        )
    }

    // Handles interstitial loaded event from network adapters
    fun onInterstitialAdLoaded(placementId: String, cpm: Int, receivedTime: Long) {
        // The time elapsed since receivedTime is recorded with the status "load_success" before
        // the inherited onAdLoaded runs for this placement.
        val timeTaken = AdUtils.getTimeDifference(receivedTime)
        recordRequestTracking(placementId, cpm, timeTaken, "load_success")
        onAdLoaded(placementId)
    }

    // Handles interstitial load failed event from network adapters
    fun onInterstitialAdLoadFailed(
        placementId: String,
        cpm: Int,
        receivedTime: Long,
        error: String
    ) {
        // On failure, the network's error text takes the place of "load_success" as the tracking
        // status, and then the inherited onAdLoadFailed runs.
        val timeTaken = AdUtils.getTimeDifference(receivedTime)
        recordRequestTracking(
            placementId,
            cpm,
            timeTaken,
            error
        )
        onAdLoadFailed(placementId)
    }

    // Handles interstitial displayed event from network adapters.
    fun onInterstitialAdDisplayed(adInfo: Map<String, String>? = null) {
        try {

            // With no listener, this returns early: no shown network is recorded and onAdDisplayed
            // is skipped.
            val adListener = listener ?: return
            (currentRequest?.first as PlacementInfo?)?.let {
                ExternalFlowHandler.getInstance()
                    .setNetworkShown(1, it.networkName)
            }
            adListener.onInterstitialAdDisplayed(adInfo)
            onAdDisplayed()
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(
                Exception(
                    "mediation log: max: customAdapter: external: interstitial: onInterstitialAdDisplayed: error: $e"
                )
            )
        }
    }

    // Handles interstitial display failed event from network adapters
    fun onInterstitialAdDisplayFailed(code: Int) {
        try {
            // The listener hears the failure and is then cleared, so any later click or hide for
            // this ad reaches no listener. The inherited handler receives the code as text.
            listener?.onInterstitialAdDisplayFailed(code)
            listener = null
            onAdDisplayFailed(code.toString())
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(
                Exception(
                    "mediation log: max: customAdapter: external: interstitial: onInterstitialAdDisplayFailed: error: $e"
                )
            )
        }
    }

    // Handles interstitial clicked event from network adapters
    fun onInterstitialAdClicked() {
        try {
            // A click leaves the listener in place, and onAdClicked runs even when no listener is
            // set.
            listener?.onInterstitialAdClicked()
            onAdClicked()
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(
                Exception(
                    "mediation log: max: customAdapter: external: interstitial: onInterstitialAdClicked: error: $e"
                )
            )
        }
    }

    // Handles interstitial hidden event from network adapters
    fun onInterstitialAdHidden() {
        try {
            // Clearing the listener after hide ends the display cycle. A new processDisplayRequest
            // call must set it again before further events reach MAX.
            listener?.onInterstitialAdHidden()
            listener = null
            onAdHidden()
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(
                Exception(
                    "mediation log: max: customAdapter: external: interstitial: onInterstitialAdHidden: error: $e"
                )
            )
        }
    }


}

/*
 * Routes ad lifecycle events for the external waterfall flow to the interstitial, rewarded and
 * banner adapters, which are looked up as singletons on each call. Most entry points first ask
 * CustomAdapter whether any external flow is running for the user, then whether it is running for
 * the specific ad type, and skip the adapter when either check fails or the adapter instance is
 * null. startExternalWaterFall needs the custom adapter config to be loaded before it initializes
 * the network adapters and starts each waterfall. The handler also keeps the last shown network
 * per ad type in three mutable fields that callers set, read and reset by the integer ad type
 * code.
 */
package adapter.inmobi

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2
import app.rewarded.ExternalBannerAdapter
import app.rewarded.ExternalInterstitialAdapter
import app.rewarded.RewardedCustomAdapter
import `in`.mellavo.admon.util.tracking.TrackingManager
import mediation.customadapter.CustomAdapter

class ExternalFlowHandler private constructor() {
    /**
     * Network name last recorded for interstitials through setNetworkShown; an empty string means
     * none is recorded, and resetNetworkShown puts it back to that.
     */
    var interstitialNetwork: String = ""
    var rewardedNetwork: String = ""
    var bannerNetwork: String = ""

    /**
     * Maps the ad unit name to a type code through AdUtils and forwards the network name to the
     * matching adapter. Any exception is wrapped in a new Exception carrying the method name and
     * passed to the config's logException, so callers never see it.
     */
    fun handleAdShownEvent(adUnitName: String, networkName: String) {
        try {
            val customAdapter = CustomAdapter.getInstance()
            if (!customAdapter.isAnyExternalFlowLogicRunningForUser()) {
                return
            }
            val adType: Int = AdUtils.getAdTypeForAdUnitName(adUnitName)
            // -1 is the unknown-type result checked here; an empty network name is dropped as
            // well, so adapters only receive a resolved type and a non-empty name.
            if (adType == -1) {
                return
            }
            if (networkName.isEmpty()) {
                return
            }
            when (adType) {
                AD_TYPE_INTERSTITIAL -> {
                    if (customAdapter.isExternalFlowRunningForInterstitial()) {
                        val externalInterstitialAdapter = ExternalInterstitialAdapter.getInstance()
                        externalInterstitialAdapter?.incrementAdNotShownAndDestroy(networkName)
                    }
                }

                AD_TYPE_REWARDED -> {
                    if (customAdapter.isExternalFlowRunningForRewarded()) {
                        val rewardedCustomAdapter = RewardedCustomAdapter.getInstance()
                        rewardedCustomAdapter?.incrementAdNotShownAndDestroy(networkName)
                    }
                }

                IS_TYPE_BANNER_MREC -> {
                    if (customAdapter.isExternalFlowRunningForBanners()) {
                        val externalBannerAdapter = ExternalBannerAdapter.getInstance()
                        externalBannerAdapter?.incrementAdNotShownAndDestroy(networkName)
                    }
                }

                else -> {
                    // Reached when AdUtils returns a code other than 1, 2 or 3; the event is only
                    // logged.
                    Logger2.d(TAG, "mediation log: max: customAdapter: wrong ad type passed in ad shown event: $adType")
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: handleAdShownEvent: error: $e"))
        }
    }

    /**
     * Does nothing unless an external flow is running for the user and the custom adapter config
     * is loaded. Otherwise it initializes every network adapter, sends one init tracking event,
     * and starts the banner, interstitial and rewarded waterfalls in that order.
     */
    fun startExternalWaterFall() {
        val customAdapter: CustomAdapter = CustomAdapter.getInstance()
        if (!customAdapter.isAnyExternalFlowLogicRunningForUser() || !customAdapter.getIsCustomAdapterConfigLoaded()) {
            return
        }
        InMobiAdapter.initialize()
        VungleAdapter.initialize()
        UnityAdapter.initialize()
        FyberAdapter.initialize()
        IronSourceAdapter.initialize()
        ChartboostAdapter.initialize()
        AdMobMediationAdapter.initialize()
        VerveAdapter.initialize()
        BidMachineAdapter.initialize()
        // Fires after the initialize calls return, with "success" as the fourth tracking field.
        sendCustomAdapterTracking("", "init_callback_eca", "", "success", "", "")
        // Each ad type has its own try block, so an exception while starting the banner waterfall
        // is logged and the interstitial and rewarded waterfalls still start.
        try {
            if (ExternalBannerAdapter.getInstance() != null && customAdapter.isExternalFlowRunningForBanners()) {
                Logger2.d(TAG, "mediation log: max: customAdapter: external: starting waterfall now for banners")
                val adapter = ExternalBannerAdapter.getInstance()
                if (adapter != null) {
                    adapter.startWaterfall(true)
                }
            }

        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: startExternalWaterFall: error: $e"))
        }
        try {
            if (ExternalInterstitialAdapter.getInstance() != null && customAdapter.isExternalFlowRunningForInterstitial()) {
                Logger2.d(TAG, "mediation log: max: customAdapter: external: starting waterfall now for interstitial")
                val adapter = ExternalInterstitialAdapter.getInstance()
                if (adapter != null) {
                    adapter.startWaterfall(true)
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: startExternalWaterFall: error: $e"))
        }
        try {
            if (RewardedCustomAdapter.getInstance() != null && customAdapter.isExternalFlowRunningForRewarded()) {
                Logger2.d(TAG, "mediation log: max: customAdapter: external: starting waterfall now for rewarded")
                val adapter = RewardedCustomAdapter.getInstance()
                if (adapter != null) {
                    adapter.startWaterfall(true)
                }
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(Exception("mediation log: max: customAdapter: external: startExternalWaterFall: error: $e"))
        }
    }

    /**
     * Returns -1.0 for an unknown type or a zero average; any other average is scaled by 1000, so
     * 0.0025 becomes 2.5. It is a suspend function because the historical client query is called
     * from a coroutine.
     */
    suspend fun getHistoricCpmAverage(adType: Int): Double {
        if (adType == -1) {
            return -1.toDouble()
        }
        val cpmAvg: Double = AdmonMediation.getInstance().getFeatureController().historicalClient.getAvgRevenue(adType, -1, -1, 5, 25, 0)
        return if (cpmAvg != 0.0) {
            (cpmAvg * 1000)
        } else
            -1.toDouble()
    }

    /**
     * Reads the CPM from the second underscore-separated segment of the placement id. For example
     * "pid_1.5_x" gives 1.5, "pid" gives 0.0 because there is only one segment, and "pid_abc" also
     * gives 0.0 because the parse failure is swallowed.
     */
    fun getCpmForPsPlacementId(placementId: String): Double {
        val arr: MutableList<String?> = placementId.split("_").toMutableList()
        if (arr.size < 2) {
            return 0.0
        }
        var cpm = 0.0
        try {
            // split never yields null elements, so the non-null assertion holds for any segment it
            // returns.
            cpm = arr[1]!!.toDouble()
        } catch (e: Exception) {
        }
        return cpm
    }

    /**
     * Asks the adapter for the running flow of that type for the CPM of its shown placement. The
     * result stays -1.0 when no external flow runs, when the flow for this type is off, when the
     * adapter is null or when the type code is unknown.
     */
    fun getAdShownNetworkCpm(adType: Int): Double {
        var adShownNetworkCpm = -1.0
        if (!CustomAdapter.getInstance().isAnyExternalFlowLogicRunningForUser()) {
            return adShownNetworkCpm
        }
        when (adType) {
            AD_TYPE_INTERSTITIAL -> {
                if (CustomAdapter.getInstance().isExternalFlowRunningForInterstitial()) {
                    val externalInterstitialAdapter = ExternalInterstitialAdapter.getInstance()
                    if (externalInterstitialAdapter != null) {
                        adShownNetworkCpm = externalInterstitialAdapter.getShownPlacementCpm(adType)
                    }
                }
            }

            AD_TYPE_REWARDED -> {
                if (CustomAdapter.getInstance().isExternalFlowRunningForRewarded()) {
                    val rewardedCustomAdapter = RewardedCustomAdapter.getInstance()
                    if (rewardedCustomAdapter != null) {
                        adShownNetworkCpm = rewardedCustomAdapter.getShownPlacementCpm(adType)
                    }
                }
            }

            IS_TYPE_BANNER_MREC -> {
                if (CustomAdapter.getInstance().isExternalFlowRunningForBanners()) {
                    val externalBannerAdapter = ExternalBannerAdapter.getInstance()
                    if (externalBannerAdapter != null) {
                        adShownNetworkCpm = externalBannerAdapter.getShownPlacementCpm(adType)
                    }
                }
            }
        }
        return adShownNetworkCpm
    }

    /**
     * Only codes 1, 2 and 3 reset a field; any other code leaves all three unchanged.
     */
    fun resetNetworkShown(adType: Int) {
        if (adType == AD_TYPE_INTERSTITIAL) {
            interstitialNetwork = ""
        } else if (adType == AD_TYPE_REWARDED) {
            rewardedNetwork = ""
        } else if (adType == IS_TYPE_BANNER_MREC) {
            bannerNetwork = ""
        }
    }

    /**
     * Returns an empty string for an unknown type code, the same value a reset field holds, so
     * callers cannot tell the two cases apart.
     */
    fun getNetworkShown(adType: Int): String {
        if (adType == AD_TYPE_INTERSTITIAL) {
            return interstitialNetwork
        } else if (adType == AD_TYPE_REWARDED) {
            return rewardedNetwork
        } else if (adType == IS_TYPE_BANNER_MREC) {
            return bannerNetwork
        }
        return ""
    }

    /**
     * Unknown type codes are ignored, so a bad code stores nothing.
     */
    fun setNetworkShown(adType: Int, network: String) {
        if (adType == AD_TYPE_INTERSTITIAL) {
            interstitialNetwork = network
        } else if (adType == AD_TYPE_REWARDED) {
            rewardedNetwork = network
        } else if (adType == IS_TYPE_BANNER_MREC) {
            bannerNetwork = network
        }
    }

    /**
     * Exceptions are passed to logException unwrapped, unlike the other handlers, which wrap them
     * with a message.
     */
    fun sendBannerShowCall() {
        try {
            val bannerAdapter = ExternalBannerAdapter.getInstance()
            // Only take action if we have a live banner adapter AND the shown banner network is Chartboost
            if (bannerAdapter != null && bannerNetwork == "chartboost") {
                ExternalBannerAdapter.getInstance()?.sendBannerShowCall()
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(e)
        }
    }

    /**
     * Increments the request id for the ad unit before any compare tracking is sent. The increment
     * happens even when the flow for this specific ad type is off, but not when the unit id is
     * empty or no external flow is running.
     */
    fun processLoadAdEvent(adUnitId: String, adType: Int) {
        val customAdapter: CustomAdapter = CustomAdapter.getInstance()
        if (!customAdapter.isAnyExternalFlowLogicRunningForUser()) {
            return
        }
        if (adUnitId.isEmpty()) {
            return
        }
        customAdapter.incRequestIdForAdUnit(adUnitId)
        when (adType) {
            AD_TYPE_INTERSTITIAL -> {
                if (customAdapter.isExternalFlowRunningForInterstitial()) {
                    val externalInterstitialAdapter = ExternalInterstitialAdapter.getInstance()
                    externalInterstitialAdapter?.sendRequestCompareTracking(adUnitId)
                }
            }

            AD_TYPE_REWARDED -> {
                if (customAdapter.isExternalFlowRunningForRewarded()) {
                    val rewardedCustomAdapter = RewardedCustomAdapter.getInstance()
                    rewardedCustomAdapter?.sendRequestCompareTracking(adUnitId)
                }
            }

            IS_TYPE_BANNER_MREC -> {
                if (customAdapter.isExternalFlowRunningForBanners()) {
                    val externalBannerAdapter = ExternalBannerAdapter.getInstance()
                    externalBannerAdapter?.sendRequestCompareTracking(adUnitId)
                }
            }
        }
    }

    /**
     * Unlike the other routing methods, this one does not first check
     * isAnyExternalFlowLogicRunningForUser and relies only on the per-type flag. Request tracking
     * is sent before resetPsIdRequestData, so the request data is reported first and cleared
     * after.
     */
    fun fireRequestTrackingForExternalFlowLogic(adType: Int, adUnitId: String, apiTracking: Boolean) {
        val customAdapter: CustomAdapter = CustomAdapter.getInstance()
        when (adType) {
            AD_TYPE_INTERSTITIAL -> {
                if (customAdapter.isExternalFlowRunningForInterstitial()) {
                    val externalInterstitialAdapter = ExternalInterstitialAdapter.getInstance()
                    externalInterstitialAdapter?.sendRequestTracking(adUnitId, apiTracking)
                    externalInterstitialAdapter?.resetPsIdRequestData(adUnitId)
                }
            }

            AD_TYPE_REWARDED -> {
                if (customAdapter.isExternalFlowRunningForRewarded()) {
                    val rewardedCustomAdapter = RewardedCustomAdapter.getInstance()
                    rewardedCustomAdapter?.sendRequestTracking(adUnitId, apiTracking)
                    rewardedCustomAdapter?.resetPsIdRequestData(adUnitId)
                }
            }

            IS_TYPE_BANNER_MREC -> {
                if (customAdapter.isExternalFlowRunningForBanners()) {
                    val externalBannerAdapter = ExternalBannerAdapter.getInstance()
                    externalBannerAdapter?.sendRequestTracking(adUnitId, apiTracking)
                    externalBannerAdapter?.resetPsIdRequestData(adUnitId)
                }
            }
        }
    }

    /**
     * Delegates directly to CustomAdapter, with no flow checks.
     */
    fun getLoadCountForAdUnit(adUnitId: String): Int {
        return CustomAdapter.getInstance().getLoadCountForAdUnit(adUnitId)
    }

    companion object {
        private const val TAG: String = "Debug:"

        // Ad type codes used by the external flow
        private const val AD_TYPE_INTERSTITIAL: Int = 1
        private const val IS_TYPE_BANNER_MREC: Int = 2
        private const val AD_TYPE_REWARDED: Int = 3

        /**
         * Lazily created on the first getInstance call and reused after that; the constructor is
         * private, so this is the only way to obtain a handler.
         */
        @Volatile
        private var sharedInstance: ExternalFlowHandler? = null

        /**
         * Property form of getInstance, exposed to Java under the name instance.
         */
        @get:JvmName("instance") val instance: ExternalFlowHandler get() = getInstance()

        fun getInstance(): ExternalFlowHandler {
            return sharedInstance ?: ExternalFlowHandler().also { sharedInstance = it }
        }

        /**
         * Forwards the six fields unchanged to TrackingManager under the fixed event name
         * "ps_custom_adapter_external", with no validation or defaults.
         */
        fun sendCustomAdapterTracking(
            trackP: String,
            trackC: String,
            trackO: String,
            trackF: String,
            trackG: String,
            trackS: String
        ) {
            TrackingManager.getInstance().track(
                "ps_custom_adapter_external",
                trackP,
                trackC,
                trackO,
                trackF,
                trackG,
                trackS
            )
        }
    }
}

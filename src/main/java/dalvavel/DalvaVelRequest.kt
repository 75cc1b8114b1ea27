/*
 * Wraps one ad network, picked by a short key, behind AdNetworkRequest so that interstitial (type
 * 1) and rewarded (type 3) ads can be loaded and shown through up to two AdNetwork instances. The
 * primary instance is built when the request is constructed. A secondary one is built lazily the
 * first time a load arrives while the primary still holds a loaded ad of that type. Show calls try
 * the primary first, fall back to the secondary, and report view tracking with the requestId of
 * whichever instance was used. When a bid loses, sendLossNotifAndDestroy picks a loaded instance,
 * notifies it, then hands it to destroyRequest, which finds it again by requestId, fills tracking
 * data and destroys it.
 */
package dalvavel

import ad.game.config.PlacementIdConfig
import admon.mediation.AdmonMediation
import ads.dalvavel.DalvaVelManager
import app.net2.AdUtils
import app.net2.Logger2
import app.dalvavel.DalvaVelController.DalvaVelAdCallbacks
import bidmachine.AdmobAdapter
import bidmachine.AdNetwork
import bidmachine.BidMachineNetwork
import bidmachine.InMobiNetwork

/**
 * The constructor is private, so requests are only built through Factory.create, which passes in
 * the callback adapter it has just made and linked to the new request.
 */
class DalvaVelRequest private constructor(private val callbacks: DalvaVelCallbackAdapter, private val network: String) : AdNetworkRequest {

    /**
     * Null when the network key is unknown or construction threw; every public operation then
     * returns false or does nothing.
     */
    private var primaryInstance: AdNetwork? = null
    /**
     * Stays null until a load finds the primary already loaded; nothing in this class resets it
     * afterwards.
     */
    private var secondaryInstance: AdNetwork? = null

    /**
     * This class only ever sets these flags to true, after a load call reports it was sent.
     */
    var isItReqActive = false
    var isRvReqActive = false
    var sdkInitCallbackSent = false

    init {
        primaryInstance = createInstance()
    }

    /**
     * Only the primary is initialized here; a secondary created later by a load call is not passed
     * through this method.
     */
    fun initialize() {
        primaryInstance?.initialize(callbacks)
    }

    /**
     * Any ad type other than 1 or 3 counts as inactive.
     */
    override fun isRequestActive(adType: Int): Boolean = when (adType) {
        TYPE_INTERSTITIAL -> isItReqActive
        TYPE_REWARDED -> isRvReqActive
        else -> false
    }

    override fun sendInterLoadRequest(bidFloor: Double, timeout: Int): Boolean {
        try {
            if (primaryInstance == null) {
                Logger2.d(TAG, "1: $network: load: primary ad object is null, returning..")
                return false
            }

            val placementId = getPlacementId(TYPE_INTERSTITIAL)
            if (placementId.isNullOrBlank()) {
                Logger2.d(TAG, "1: $network: load: invalid network placement id, returning..")
                return false
            }

            // A second instance is used while the primary one still holds a loaded ad.
            val isLoadSent = if (primaryInstance?.isAdLoaded(TYPE_INTERSTITIAL) == true) {
                if (secondaryInstance == null) {
                    Logger2.d(TAG, "1: $network: Creating second instance.")
                    secondaryInstance = createInstance()
                }
                Logger2.d(TAG, "1: $network: Sending load request to second instance.")
                // createInstance can return null, in which case this !! throws; the catch below
                // turns that into a false result and leaves the active flag unchanged.
                secondaryInstance!!.loadInterstitialAd(placementId, bidFloor, timeout, callbacks)
            } else {
                Logger2.d(TAG, "1: $network: sending load request on primary instance")
                primaryInstance!!.loadInterstitialAd(placementId, bidFloor, timeout, callbacks)
            }
            // isLoadSent is whatever the chosen instance's load call returned, so the flag only
            // flips when the network accepted the request.
            if (isLoadSent) isItReqActive = true
            return isLoadSent
        } catch (ex: Exception) {
            Logger2.e(TAG, "1: $network: Exception in sending load request", ex)
        }
        return false
    }

    override fun sendInterShowRequest(): Boolean {
        try {
            var done = false
            if (primaryInstance == null) {
                Logger2.d(TAG, "1: $network: show: primary ad object is null, returning..")
                return false
            }

            val placementId = getPlacementId(TYPE_INTERSTITIAL)
            if (placementId.isNullOrBlank()) {
                Logger2.d(TAG, "1: $network: show: invalid network placement id, returning..")
                return false
            }

            // If neither instance holds a loaded interstitial, done stays false and no view
            // tracking is sent.
            if (primaryInstance!!.isAdLoaded(TYPE_INTERSTITIAL)) {
                Logger2.d(TAG, "1: $network: show: sending request to primary instance.")
                done = primaryInstance!!.showInterstitialAd(placementId)
                // Tracking is sent with the primary's requestId whatever showInterstitialAd
                // returned.
                callbacks.sendViewRequestTracking(primaryInstance!!.requestId, TYPE_INTERSTITIAL, placementId)
            } else {
                if (secondaryInstance != null && secondaryInstance!!.isAdLoaded(TYPE_INTERSTITIAL)) {
                    Logger2.d(TAG, "1: $network: show: sending request to second instance.")
                    done = secondaryInstance!!.showInterstitialAd(placementId)
                    callbacks.sendViewRequestTracking(secondaryInstance!!.requestId, TYPE_INTERSTITIAL, placementId)
                }
            }
            return done
        } catch (ex: Exception) {
            Logger2.e(TAG, "Exception occurred", ex)
        }
        return false
    }

    override fun sendRewardedLoadRequest(bidFloor: Double, timeout: Int): Boolean {
        try {
            if (primaryInstance == null) {
                Logger2.d(TAG, "3: $network: show: primary ad object is null, returning..")
                return false
            }

            val placementId = getPlacementId(TYPE_REWARDED)
            if (placementId.isNullOrBlank()) {
                Logger2.d(TAG, "3: $network: show: invalid network placement id, returning..")
                return false
            }

            // A second instance is used while the primary one still holds a loaded ad.
            val isLoadSent = if (primaryInstance?.isAdLoaded(TYPE_REWARDED) == true) {
                if (secondaryInstance == null) {
                    Logger2.d(TAG, "3: $network: Creating second instance.")
                    secondaryInstance = createInstance()
                }
                Logger2.d(TAG, "3: $network: Sending load request to second instance.")
                secondaryInstance!!.loadRewardedAd(placementId, bidFloor, timeout, callbacks)
            } else {
                Logger2.d(TAG, "3: $network: sending load request on primary instance")
                primaryInstance!!.loadRewardedAd(placementId, bidFloor, timeout, callbacks)
            }
            if (isLoadSent) isRvReqActive = true
            return isLoadSent
        } catch (ex: Exception) {
            Logger2.e(TAG, "3: $network: Exception in sending load request", ex)
        }
        return false
    }

    override fun sendRewardedShowRequest(): Boolean {
        try {
            var done = false
            if (primaryInstance == null) {
                Logger2.d(TAG, "3: $network: show: primary ad object is null, returning..")
                return false
            }
            val placementId = getPlacementId(TYPE_REWARDED)
            if (placementId.isNullOrBlank()) {
                Logger2.d(TAG, "3: $network: show: invalid network placement id, returning..")
                return false
            }
            // The primary wins whenever it is loaded, even if the secondary is loaded as well.
            if (primaryInstance!!.isAdLoaded(TYPE_REWARDED)) {
                Logger2.d(TAG, "3: $network: show: sending request to primary instance.")
                done = primaryInstance!!.showRewardedAd(placementId)
                callbacks.sendViewRequestTracking(primaryInstance!!.requestId, TYPE_REWARDED, placementId)
            } else {
                if (secondaryInstance != null && (secondaryInstance!!.isAdLoaded(TYPE_REWARDED))) {
                    Logger2.d(TAG, "3: $network: show: sending request to second instance.")
                    done = secondaryInstance!!.showRewardedAd(placementId)
                    callbacks.sendViewRequestTracking(secondaryInstance!!.requestId, TYPE_REWARDED, placementId)
                }
            }
            return done
        } catch (ex: Exception) {
            Logger2.e(TAG, "Exception occurred", ex)
        }
        return false
    }

    /**
     * Returns false when no instance holds a loaded ad of this type, so no loss notice is sent and
     * nothing is destroyed.
     */
    override fun sendLossNotifAndDestroy(adType: Int, winnerNetwork: String, revenue: Double, trackingData: MutableMap<String, String>): Boolean {
        if (primaryInstance == null) return false
        Logger2.d(TAG, "$adType: $network: sending loss notification to network.")

        val instance = selectLoadedInstance(adType) ?: return false
        val wType = AdUtils.getNetworkNameForKey(winnerNetwork)
        // If the winning key equals this request's own key, the name "applovin" is passed;
        // otherwise the key is mapped by AdUtils.getNetworkNameForKey.
        instance.sendLossNotif(adType, if (winnerNetwork == network) "applovin" else wType, revenue)

        Logger2.d(TAG, "$adType: $network: destroying request.")
        // bidWon is passed as true, so destroyRequest writes the destroy tracking before
        // destroying the instance.
        return destroyRequest(adType, true, trackingData, instance.requestId)
    }

    /**
     * No instance or active flag is touched here; only a load failure is reported, and only when a
     * placement id exists for the type.
     */
    override fun terminateRequest(adType: Int, mediatedTrackingReqId: Int) {
        if (primaryInstance == null) return
        Logger2.d(TAG, "$adType: $network: Terminating live request.")
        val placementId = getPlacementId(adType)
        if (!placementId.isNullOrBlank()) {
            // The timeout failure is reported through this request's own callbacks.
            callbacks.onAdLoadFailed(placementId, network, "request_timeout", mediatedTrackingReqId)
        }
    }

    // When both instances hold a loaded ad, the one with the lower revenue is chosen.
    private fun selectLoadedInstance(adType: Int): AdNetwork? {
        if (primaryInstance == null) return null
        Logger2.d(TAG, "$adType: $network: Getting instance to destroy.")

        // With no secondary, the answer is the primary if it is loaded and null otherwise.
        if (secondaryInstance == null) return if (primaryInstance!!.isAdLoaded(adType)) primaryInstance else null

        return when {
            primaryInstance!!.isAdLoaded(adType) && secondaryInstance!!.isAdLoaded(adType) -> {
                // Example: primary revenue 0.002 and secondary 0.001 selects the secondary; equal
                // revenues select the primary.
                if (primaryInstance!!.getRevenue(adType) > secondaryInstance!!.getRevenue(adType)) {
                    secondaryInstance
                } else {
                    primaryInstance
                }
            }

            primaryInstance!!.isAdLoaded(adType) -> primaryInstance
            secondaryInstance!!.isAdLoaded(adType) -> secondaryInstance
            else -> null
        }
    }

    /**
     * The instance is found by requestId, with the primary checked first; an id matching neither
     * instance returns false without destroying anything.
     */
    fun destroyRequest(adType: Int, bidWon: Boolean, trackingData: MutableMap<String, String>, requestId: Int): Boolean {
        try {
            if (primaryInstance == null) return false
            var instance: AdNetwork? = null
            if (primaryInstance!!.requestId == requestId) {
                instance = primaryInstance
            } else if (secondaryInstance?.requestId == requestId) {
                instance = secondaryInstance
            }
            if (instance == null) return false
            if (bidWon) {
                trackingData["network"] = network
                // The revenue is multiplied by 1000 before being turned into a string, for example
                // 0.0025 becomes 2.5.
                trackingData["current_used_cpm"] = AdUtils.toNonScientificString(instance.getRevenue(adType) * 1000)
                trackingData["requestId"] = instance.requestId.toString()
                DalvaVelManager.sendDalvaVelTracking("destroy", adType, trackingData)
            }
            // Destruction happens whether or not bidWon is set; only the tracking depends on it.
            instance.destroy(adType)
            return true
        } catch (ex: Exception) {
            Logger2.e(TAG, "Exception occurred", ex)
        }
        return false
    }

    /**
     * Null when the key is unknown, no map exists for this game and platform, or the map has no
     * entry for the type.
     */
    private fun getPlacementId(adType: Int): String? = getPlacementIdMapForNetwork()?.get(adType)

    // Placement maps are keyed by "<gameId>_<os>", where os is 0 on Android and 1 otherwise.
    fun getPlacementIdMapForNetwork(): Map<Int, String>? {
        // Example: game id 7 on Android gives the lookup key "7_0"; on another platform it gives
        // "7_1".
        val gameId = AdmonMediation.getInstance().admonConfig.gameId()
        val os = if (AdUtils.isAndroid()) 0 else 1
        return when (network) {
            "am" -> PlacementIdConfig.PB_ADMOB_PLACEMENT_ID[gameId.toString() + "_" + os]
            "bd" -> PlacementIdConfig.PB_BIDMACHINE_PLACEMENT_ID[gameId.toString() + "_" + os]
            "im" -> PlacementIdConfig.PB_INMOBI_PLACEMENT_ID[gameId.toString() + "_" + os]
            else -> null
        }
    }

    /**
     * An unknown key yields null, which leaves the whole request inert because every operation
     * checks the primary first.
     */
    private fun createInstance(): AdNetwork? {
        return try {
            when (network) {
                "am" -> AdmobAdapter()
                "bd" -> BidMachineNetwork()
                "im" -> InMobiNetwork()
                else -> null
            }
        } catch (ex: Exception) {
            // Construction failures are logged and turned into null rather than thrown to the
            // caller.
            Logger2.e(TAG, "Exception occurred", ex)
            null
        }
    }

    companion object Factory {
        private const val TAG = "DalvaVel:"
        private const val TYPE_INTERSTITIAL = 1
        private const val TYPE_REWARDED = 3

        /**
         * Shared by all requests and holding the adapter from the most recent create; each request
         * keeps its own reference from its constructor.
         */
        lateinit var callbacks: DalvaVelCallbackAdapter

        fun create(callbackInterface: DalvaVelAdCallbacks, networkKey: String): DalvaVelRequest {
            // Each create call replaces this shared adapter.
            callbacks = DalvaVelCallbackAdapter(callbackInterface)
            val request = DalvaVelRequest(callbacks, networkKey)
            // Linking happens after construction because the adapter needs the finished request
            // object together with its network key.
            callbacks.setNetworkInstance(request, networkKey)
            return request
        }
    }
}

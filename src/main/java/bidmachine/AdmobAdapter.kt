/*
 * Adapts the SDK's interstitial and rewarded full-screen ads to the AdNetwork interface and
 * reports load, display, click, reward and dismissal events to the NetworkCallbacks passed in. A
 * load call posts work to the current activity's UI thread. That work clears any earlier ad of the
 * same type, stores the floor as that type's revenue and starts an SDK load. The load callback
 * then stores the ad and attaches a display callback and a paid-event listener built for that one
 * ad. A show call presents the stored ad, and dismissal or a show failure clears it again. Ad type
 * 1 selects the interstitial slot and 3 the rewarded slot, and both slots share one
 * instanceRequestId, so the latest load of either type sets the id that every later callback
 * reports.
 */
package bidmachine

import android.app.Activity
import admob.AdmobAdsManager
import admob.AdmobFunctionality
import admob.InitListener2
import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.net2.Logger2
import app.net2.TaskScheduler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdmobAdapter : AdNetwork {
    /**
     * Starts at -1 and is set back to -1 by destroy. Each load overwrites it, and callbacks read
     * it when they fire rather than capturing it, so a load of the other type in between changes
     * the id they report.
     */
    var instanceRequestId: Int = -1

    /**
     * Returns the id of the most recent load of either type, or -1 before any load and after
     * destroy.
     */
    override fun getRequestId(): Int =
        instanceRequestId

    /**
     * Set only by the load callbacks and cleared by destroyInterstitial. A non-null value is what
     * isAdLoaded, isAdActive and showInterstitialAd treat as a ready ad.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    /**
     * Holds the floor passed to the last interstitial load, not the paid-event value. onAdLoaded
     * and getRevenue report this number.
     */
    private var interstitialRevenue: Double = 0.0
    private var rewardedRevenue: Double = 0.0
    /**
     * These keep the last callback or listener handed out by the matching builder method. destroy
     * sets the load callback of the chosen type and the display callback back to null.
     */
    private var interstitialCallback: InterstitialAdLoadCallback? = null
    private var rewardedCallback: RewardedAdLoadCallback? = null
    private var displayCallback: FullScreenContentCallback? = null
    private var paidEventListener: OnPaidEventListener? = null
    /**
     * Set to false at each rewarded show and to true by the SDK's reward listener. It is read on
     * dismissal to decide whether onUserRewarded is sent.
     */
    private var rewardEarned: Boolean = false

    companion object {
        /**
         * Reads the shared SDK state on each access instead of caching it.
         */
        val isInitialized: Boolean
            get() = AdmobAdsManager.admobFunctionality.isAdmobInitialized
    }

    /**
     * Banners are not handled here, so both the banner load and the banner show return false.
     */
    override fun loadBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    /**
     * Returns true once the load is posted to the UI thread, not when it finishes. Success or
     * failure arrives later through networkCallbacks. False means the SDK is not initialized, no
     * activity is held, or an exception was thrown before posting.
     */
    override fun loadInterstitialAd(networkPlacementId: String, floor: Double, requestId: Int, networkCallbacks: NetworkCallbacks): Boolean {
        try {
            Logger2.d("DalvaVel:", "PbAdmob: interstitial: load: starting with placementId: $networkPlacementId, floor: $floor, requestId: $requestId")
            if (!AdmobAdsManager.admobFunctionality.isAdmobInitialized) {
                Logger2.d("DalvaVel:", "PbAdmob: interstitial: load: SDK not initialized, returning")
                return false
            }

            try {
                // Without a current activity the request is refused before instanceRequestId
                // changes.
                val activity = ActivityHolder.getInstance().activity
                    ?: return false

                // Set before posting, so the id is already in place when the load callbacks read
                // it.
                this.instanceRequestId = requestId
                activity.runOnUiThread {
                    // Example: a floor of 0.25 becomes 250.0, which reaches the request builder as
                    // the string "250.0".
                    val scaledFloor = floor * 1000
                    val adRequest = AdmobFunctionality.createAdRequestWithConsentParams(scaledFloor.toString(), networkPlacementId).build()
                    // This block already runs on the UI thread, so the runOnUiThread inside
                    // destroyInterstitial runs at once. The previous ad and its listeners are
                    // therefore cleared before the new load starts.
                    destroyInterstitial()
                    // The unscaled floor is kept, so 0.25 is what onAdLoaded and getRevenue later
                    // report.
                    this.interstitialRevenue = floor
                    Logger2.d("DalvaVel:", "PbAdmob: interstitial: load: sending load request to $networkPlacementId")
                    // Each load gets its own load callback with this placement and
                    // networkCallbacks.
                    InterstitialAd.load(activity, networkPlacementId, adRequest, getInterstitialLoadCallbacks(networkPlacementId, networkCallbacks))
                }
                // When this is called off the UI thread, the posted block runs after this return,
                // so its exceptions do not reach the handlers below.
                return true
            } catch (e: Exception) {
                // Clears any stored interstitial, so a failed request leaves no earlier ad ready
                // to show.
                destroyInterstitial()
                Logger2.e("DalvaVel:", "Exception occurred", e)
                return false
            }
        } catch (e: Exception) {
            Logger2.e("DalvaVel:", "Exception occurred", e)
            return false
        }
    }

    /**
     * Follows loadInterstitialAd for the rewarded slot, with the same floor scaling, request id
     * handling and posted load. Again, true only means the load was started.
     */
    override fun loadRewardedAd(networkPlacementId: String, floor: Double, requestId: Int, networkCallbacks: NetworkCallbacks): Boolean {
        try {
            Logger2.d("DalvaVel:", "PbAdmob: rewarded: load: starting with placementId: $networkPlacementId, floor: $floor, requestId: $requestId")
            if (!AdmobAdsManager.admobFunctionality.isAdmobInitialized) {
                return false
            }

            try {
                val activity = ActivityHolder.getInstance().activity
                    ?: return false

                this.instanceRequestId = requestId
                activity.runOnUiThread {
                    val scaledFloor = floor * 1000
                    val adRequest = AdmobFunctionality.createAdRequestWithConsentParams(scaledFloor.toString(), networkPlacementId).build()
                    // Runs at once because the block is already on the UI thread, so the old
                    // rewarded ad is detached before RewardedAd.load.
                    destroyRewarded()
                    this.rewardedRevenue = floor
                    Logger2.d("DalvaVel:", "PbAdmob: rewarded: load: sending load request")
                    RewardedAd.load(activity, networkPlacementId, adRequest, getRewardedLoadCallbacks(networkPlacementId, networkCallbacks))
                }
                return true
            } catch (e: Exception) {
                destroyRewarded()
                Logger2.e("DalvaVel:", "Exception occurred", e)
                return false
            }
        } catch (e: Exception) {
            Logger2.e("DalvaVel:", "Exception occurred", e)
            return false
        }
    }

    /**
     * Returns true when the show has been posted, not when the ad appears. Display problems come
     * back later through the attached display callback as onAdDisplayFailed.
     */
    override fun showInterstitialAd(networkPlacementId: String): Boolean {
        try {
            Logger2.d("DalvaVel:", "PbAdmob: interstitial: show: starting with placementId: $networkPlacementId")
            if (!AdmobAdsManager.admobFunctionality.isAdmobInitialized) {
                return false
            }
            // A missing ad gives an immediate false, with no callback sent.
            if (interstitialAd == null) {
                return false
            }
            val activity = ActivityHolder.getInstance().activity
                ?: return false

            activity.runOnUiThread {
                // The ?. covers the ad being cleared between the check above and this block
                // running.
                interstitialAd?.show(activity)
            }
            return true
        } catch (e: Exception) {
            Logger2.e("DalvaVel:", "Exception occurred", e)
            return false
        }
    }

    override fun showBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    /**
     * Same contract as showInterstitialAd, with reward tracking added for the dismissal report.
     */
    override fun showRewardedAd(networkPlacementId: String): Boolean {
        try {
            Logger2.d("DalvaVel:", "PbAdmob: rewarded: show: starting with placementId: $networkPlacementId")
            if (!AdmobAdsManager.admobFunctionality.isAdmobInitialized) {
                return false
            }
            if (rewardedAd == null) {
                Logger2.d("DalvaVel:", "PbAdmob: rewarded: show: rewardedAd is null, returning")
                return false
            }
            val activity = ActivityHolder.getInstance().activity
                ?: return false

            // Cleared before showing, so a reward from an earlier show cannot carry over to this
            // dismissal.
            rewardEarned = false
            activity.runOnUiThread {
                // The lambda is the SDK's reward listener. It only sets the flag, and
                // onUserRewarded waits until dismissal.
                rewardedAd?.show(activity) {
                    rewardEarned = true
                }
            }
            return true
        } catch (e: Exception) {
            Logger2.e("DalvaVel:", "Exception occurred", e)
            return false
        }
    }

    /**
     * Type 1 clears the interstitial slot and type 3 the rewarded slot, and any other value clears
     * neither. In every case the shared display callback and the request id are reset, so
     * destroying one type also changes the id reported by callbacks of the other.
     */
    override fun destroy(adType: Int) {
        try {
            Logger2.d("DalvaVel:", "PbAdmob: destroy: called for adType: $adType")
            when (adType) {
                1 -> {
                    Logger2.d("DalvaVel:", "PbAdmob: destroy: destroying interstitial ad")
                    destroyInterstitial()
                    interstitialCallback = null
                    interstitialRevenue = 0.0
                }
                3 -> {
                    Logger2.d("DalvaVel:", "PbAdmob: destroy: destroying rewarded ad")
                    destroyRewarded()
                    rewardedCallback = null
                    rewardedRevenue = 0.0
                }
            }
            displayCallback = null
            instanceRequestId = -1
        } catch (e: Exception) {
            Logger2.e("DalvaVel:", "Exception occurred", e)
        }
    }

    /**
     * Removes the ad's listeners before dropping the ad, so the released ad no longer reports into
     * this adapter. When no activity is held nothing is cleared and the ad stays stored. If
     * posting throws, the catch block repeats the cleanup on the calling thread.
     */
    private fun destroyInterstitial() {
        Logger2.d("DalvaVel:", "admob: interstitial: destroyInterstitialAd")
        try {
            val activity = ActivityHolder.getInstance().activity
            if (activity != null) {
                activity.runOnUiThread {
                    interstitialAd?.let { ad ->
                        ad.fullScreenContentCallback = null
                        ad.onPaidEventListener = null
                    }
                    interstitialAd = null
                }
            }
        } catch (e: Exception) {
            Logger2.e("DalvaVel:", "Exception occurred", e)
            try {
                interstitialAd?.let { ad ->
                    ad.fullScreenContentCallback = null
                    ad.onPaidEventListener = null
                }
                interstitialAd = null
            } catch (e2: Exception) {
                Logger2.d("DalvaVel:", "admob: interstitial: Critical cleanup error: ${e2.message}")
            }
        }
    }

    /**
     * Same steps as destroyInterstitial for the rewarded slot, including leaving the ad stored
     * when no activity is held.
     */
    private fun destroyRewarded() {
        Logger2.d("DalvaVel:", "admob: rewarded: destroyRewardedAd")
        try {
            val activity = ActivityHolder.getInstance().activity
            if (activity != null) {
                activity.runOnUiThread {
                    rewardedAd?.let { ad ->
                        ad.fullScreenContentCallback = null
                        ad.onPaidEventListener = null
                    }
                    rewardedAd = null
                }
            }
        } catch (e: Exception) {
            Logger2.e("DalvaVel:", "Exception occurred", e)
            try {
                rewardedAd?.let { ad ->
                    ad.fullScreenContentCallback = null
                    ad.onPaidEventListener = null
                }
                rewardedAd = null
            } catch (e2: Exception) {
                Logger2.d("DalvaVel:", "admob: rewarded: Critical cleanup error: ${e2.message}")
            }
        }
    }

    /**
     * Returns the floor stored by the last load of that type. It returns 0.0 after destroy of that
     * type or for an unknown type. The paid-event amount is never written to these fields.
     */
    override fun getRevenue(adType: Int): Double {
        val revenue = when (adType) {
            1 -> {
                Logger2.d("DalvaVel:", "PbAdmob: getRevenue: interstitial: $interstitialRevenue")
                interstitialRevenue
            }
            3 -> {
                Logger2.d("DalvaVel:", "PbAdmob: getRevenue: rewarded: $rewardedRevenue")
                rewardedRevenue
            }
            else -> {
                Logger2.d("DalvaVel:", "PbAdmob: getRevenue: unknown adType: $adType")
                0.0
            }
        }
        return revenue
    }

    /**
     * Gives the same answer as isAdLoaded: a stored ad of that type counts as active.
     */
    override fun isAdActive(adType: Int): Boolean {
        return when (adType) {
            1 -> interstitialAd != null
            3 -> rewardedAd != null
            else -> {
                Logger2.d("DalvaVel:", "PbAdmob: isAdActive: unknown adType: $adType")
                false
            }
        }
    }

    /**
     * Reads true from the moment a load callback stores the ad until dismissal, show failure or
     * destroy clears it. When clearing is posted from another thread, it can still read true until
     * the UI thread runs that work.
     */
    override fun isAdLoaded(adType: Int): Boolean {
        return try {
            when (adType) {
                1 -> interstitialAd != null
                3 -> rewardedAd != null
                else -> {
                    Logger2.d("DalvaVel:", "PbAdmob: isAdLoaded: unknown adType: $adType")
                    false
                }
            }
        } catch (e: Exception) {
            Logger2.e("DalvaVel:", "Exception occurred", e)
            false
        }
    }

    /**
     * Only logs. Nothing is sent to the SDK.
     */
    override fun sendLossNotif(adType: Int, winnerNetwork: String, revenue: Double) {
        Logger2.d("DalvaVel:", "PbAdmob: sendLossNotif: adType: $adType, winnerNetwork: $winnerNetwork, revenue: $revenue (Loss notification not available for Admob)")
    }

    /**
     * Returns true both when the SDK is already running and when initialization has only been
     * started. In the first case onSdkInitialized with "am" is sent at once; in the second it
     * comes later from AdmobInitListener. False means an exception was thrown.
     */
    override fun initialize(networkCallbacks: NetworkCallbacks): Boolean {
        return try {
            if (AdmobAdsManager.admobFunctionality.isAdmobInitialized) {
                Logger2.d("DalvaVel:", "PbAdmob: initialize: already initialized")
                networkCallbacks.onSdkInitialized("am")
                true
            } else {
                // Consent is passed on only on the first-initialization path; the
                // already-initialized branch skips this step.
                val hasConsent = AdmonMediation.getInstance().admonConfig.hasConsent()
                AdmobFunctionality.setConsentStatus(hasConsent)
                Logger2.d("DalvaVel:", "PbAdmob: initialize: initializing now")
                AdmobAdsManager.admobFunctionality.initializeGoogleSdk(AdmobInitListener(networkCallbacks))
                true
            }
        } catch (e: Exception) {
            Logger2.e("DalvaVel:", "Exception occurred", e)
            false
        }
    }

    /**
     * Forwards the SDK's init completion to the NetworkCallbacks captured when initialize was
     * called.
     */
    private class AdmobInitListener(private val networkCallbacks: NetworkCallbacks) : InitListener2 {
        override fun onInitialized() {
            Logger2.d("DalvaVel:", "PbAdmob: initialize: onInitialized")
            networkCallbacks.onSdkInitialized("am")
        }
    }

    // A new display callback is created for each loaded ad.
    private fun getDisplayCallbacks(placement: String, networkCallbacks: NetworkCallbacks, adType: Int): FullScreenContentCallback {
        Logger2.d("DalvaVel:", "PbAdmob: ${if (adType == 1) "interstitial" else "rewarded"}: getDisplayCallbacks: creating display callbacks for placement: $placement")
        // Each call builds a callback with its own adType and placement.
        val localCallback = FullScreenCallback(adType, placement, this, networkCallbacks)
        // Only the most recent display callback is kept in this field, while earlier ones stay
        // attached to their own ads.
        displayCallback = localCallback
        return localCallback
    }

    /**
     * Fixes the ad type and placement of one loaded ad, but reads the request id and reward flag
     * from the adapter when each event fires.
     */
    private class FullScreenCallback(private val adType: Int, private val placement: String, private val adapter: AdmobAdapter, private val callbacks: NetworkCallbacks) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The ad is cleared here on the UI thread, before onAdHidden can be sent. The rest
            // moves to TaskScheduler.launchDefault: reward if earned, then onAdHidden.
            if (adType == 1) {
                adapter.destroyInterstitial()
            } else {
                adapter.destroyRewarded()
            }
            TaskScheduler.launchDefault({
                Logger2.d("DalvaVel:", "PbAdmob: ${if (adType == 1) "interstitial" else "rewarded"}: onAdDismissedFullScreenContent: ad dismissed for placement: $placement")
                // Example: a rewarded show whose reward listener fired sends onUserRewarded and
                // then onAdHidden. An interstitial, or a rewarded ad closed without a reward,
                // sends only onAdHidden.
                if (adType == 3 && adapter.rewardEarned) {
                    callbacks.onUserRewarded(placement, adapter.instanceRequestId)
                }
                callbacks.onAdHidden(placement, adapter.instanceRequestId)
            })
        }

        /**
         * Clears the ad, so a new load is needed before showing again. Unlike dismissal, the
         * failure is reported on the current thread rather than through TaskScheduler.
         */
        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            Logger2.d("DalvaVel:", "PbAdmob: ${if (adType == 1) "interstitial" else "rewarded"}: onAdFailedToShowFullScreenContent: placement: $placement, errorCode: ${error.code}, errorMessage: ${error.message}")
            if (adType == 1) {
                adapter.destroyInterstitial()
            } else {
                adapter.destroyRewarded()
            }
            callbacks.onAdDisplayFailed(placement, adapter.instanceRequestId, error.message)
        }

        /**
         * Shown and impression events are only logged. The display report reaches networkCallbacks
         * from the paid-event listener as onAdDisplayed.
         */
        override fun onAdShowedFullScreenContent() {
            Logger2.d("DalvaVel:", "PbAdmob: ${if (adType == 1) "interstitial" else "rewarded"}: onAdShowedFullScreenContent: ad shown successfully for placement: $placement")
        }

        override fun onAdImpression() {
            Logger2.d("DalvaVel:", "PbAdmob: ${if (adType == 1) "interstitial" else "rewarded"}: onAdImpression: ad impression recorded for placement: $placement")
        }

        override fun onAdClicked() {
            Logger2.d("DalvaVel:", "PbAdmob: ${if (adType == 1) "interstitial" else "rewarded"}: onAdClicked: ad clicked for placement: $placement")
            callbacks.onAdClicked(placement, adapter.instanceRequestId)
        }
    }

    /**
     * Creates a fresh callback bound to this placement and records it as the latest.
     */
    private fun getInterstitialLoadCallbacks(placement: String, networkCallbacks: NetworkCallbacks): InterstitialAdLoadCallback {
        Logger2.d("DalvaVel:", "PbAdmob: interstitial: getInterstitialLoadCallbacks: creating callbacks for placement: $placement")
        val localCallback = InterstitialLoadCallback(placement, this, networkCallbacks)
        interstitialCallback = localCallback
        return localCallback
    }

    private class InterstitialLoadCallback(private val placement: String, private val adapter: AdmobAdapter, private val callbacks: NetworkCallbacks) : InterstitialAdLoadCallback() {
        /**
         * Stores the ad first, then attaches the display and paid-event listeners, then reports
         * the load. The revenue passed on is the stored floor, not a value from the SDK.
         */
        override fun onAdLoaded(ad: InterstitialAd) {
            Logger2.d("DalvaVel:", "PbAdmob: interstitial: onAdLoaded: ad loaded successfully for placement: $placement")
            adapter.interstitialAd = ad
            Logger2.d("DalvaVel:", "PbAdmob: interstitial: onAdLoaded: ad instance assigned")

            adapter.interstitialAd?.let { ad2 ->
                ad2.fullScreenContentCallback = adapter.getDisplayCallbacks(placement, callbacks, 1)
            }

            adapter.interstitialAd?.let { ad2 ->
                ad2.onPaidEventListener = adapter.getPaidEventListener(placement, callbacks, 1)
            }

            Logger2.d("DalvaVel:", "PbAdmob: interstitial: onAdLoaded: display callbacks attached")
            // Creative id and network name come from the response info of the ad just stored.
            val adInfo = AdmobFunctionality.getAdInfoFromAdObj(adapter.interstitialAd?.responseInfo)
            callbacks.onAdLoaded(placement, adapter.interstitialRevenue, "am", adInfo.creativeId, adInfo.networkName)
        }

        /**
         * Clears the slot, then reports the failure with the request id current at that moment.
         */
        override fun onAdFailedToLoad(error: LoadAdError) {
            Logger2.d("DalvaVel:", "PbAdmob: interstitial: onAdFailedToLoad: placement: $placement, errorCode: ${error.code}, errorMessage: ${error.message}")
            adapter.destroyInterstitial()
            callbacks.onAdLoadFailed(placement, "am", error.message, adapter.instanceRequestId)
        }
    }

    /**
     * Rewarded counterpart of getInterstitialLoadCallbacks, recording the new callback as the
     * latest.
     */
    private fun getRewardedLoadCallbacks(placement: String, networkCallbacks: NetworkCallbacks): RewardedAdLoadCallback {
        val localCallback = RewardedLoadCallback(placement, this, networkCallbacks)
        rewardedCallback = localCallback
        return localCallback
    }

    private class RewardedLoadCallback(private val placement: String, private val adapter: AdmobAdapter, private val callbacks: NetworkCallbacks) : RewardedAdLoadCallback() {
        /**
         * Same order as the interstitial case: store the ad, attach listeners for type 3, then
         * report the stored rewarded floor.
         */
        override fun onAdLoaded(ad: RewardedAd) {
            Logger2.d("DalvaVel:", "PbAdmob: rewarded: onAdLoaded: ad loaded successfully for placement: $placement")
            adapter.rewardedAd = ad

            // Attaches a display callback built for adType 3 and this placement.
            adapter.rewardedAd?.let { ad2 ->
                ad2.fullScreenContentCallback = adapter.getDisplayCallbacks(placement, callbacks, 3)
            }

            adapter.rewardedAd?.let { ad2 ->
                ad2.onPaidEventListener = adapter.getPaidEventListener(placement, callbacks, 3)
            }

            val adInfo = AdmobFunctionality.getAdInfoFromAdObj(adapter.rewardedAd?.responseInfo)
            Logger2.d("DalvaVel:", "PbAdmob: rewarded: onAdLoaded: adInfo retrieved - creativeId: ${adInfo.creativeId}")
            callbacks.onAdLoaded(placement, adapter.rewardedRevenue, "am", adInfo.creativeId, adInfo.networkName)
        }

        /**
         * Clears the rewarded slot before reporting the failure with the current request id.
         */
        override fun onAdFailedToLoad(error: LoadAdError) {
            Logger2.d("DalvaVel:", "PbAdmob: rewarded: onAdFailedToLoad: placement: $placement, errorCode: ${error.code}, errorMessage: ${error.message}")
            adapter.destroyRewarded()
            callbacks.onAdLoadFailed(placement, "am", error.message, adapter.instanceRequestId)
        }
    }

    /**
     * Built on each call, so adType, placement and callbacks are those of the ad it is attached
     * to.
     */
    private fun getPaidEventListener(placement: String, networkCallbacks: NetworkCallbacks, adType: Int): OnPaidEventListener {
        val localListener = OnPaidEventListener { adValue ->
            onAdRevenue(adType, networkCallbacks, placement, this, adValue)
        }
        // Only the latest listener is kept in this field, while each ad holds its own.
        paidEventListener = localListener
        return localListener
    }

    // Revenue arrives in micros and is reported in currency units.
    private fun onAdRevenue(adType: Int, networkCb: NetworkCallbacks, networkPlacementId: String, instance: AdmobAdapter, adValue: AdValue) {
        Logger2.d("DalvaVel:", "adRevenueReceived for adType: $adType")
        Logger2.d("DalvaVel:", "adRevenueReceived value:${adValue.valueMicros} ${adValue.currencyCode} ${adValue.precisionType}")
        // Example: a valueMicros of 12500 is reported to onAdDisplayed as 0.0125. The request id
        // is read from the adapter when the event arrives.
        networkCb.onAdDisplayed(networkPlacementId, (adValue.valueMicros.toDouble() / 1000000), "am", instance.instanceRequestId)
    }
}

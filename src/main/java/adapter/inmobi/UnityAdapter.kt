/*
 * Connects the Unity Ads SDK to the mediation layer, loading and showing banner, interstitial and
 * rewarded ads and passing SDK callbacks to per-format listener singletons taken at construction.
 * Each load method checks its listener, SDK initialization, the placement id and the current
 * activity, then rewrites the privacy metadata, records the request time and starts an
 * asynchronous load. The load callbacks report the placement, adId and that request time. The
 * destroy methods null a listener, after which pending callbacks return early and new loads of
 * that format return false. The companion must have initialized the SDK first, because every load
 * returns false until UnityAds.isInitialized() is true.
 */
package adapter.inmobi

import android.app.Activity
import android.content.Context
import android.view.View
import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.adapter.config.PlacementInfo
import app.net2.AdUtils
import app.net2.DeviceInfo
import app.net2.Logger2
import app.rewarded.ExternalBannerAdapter
import app.rewarded.ExternalInterstitialAdapter
import app.rewarded.RewardedCustomAdapter
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import `in`.mellavo.admon.util.tracking.TrackingManager
import mediation.customadapter.CustomAdapter

/**
 * Unity Ads mediation adapter.
 * Supports banner, interstitial, and rewarded ad formats.
 */
class UnityAdapter(
    private val formatId: Int
) : AdNetworkAdapter {

    /**
     * Copied from the constructor argument and passed unchanged to every loaded and load-failed
     * callback of all three formats.
     */
    private val adId = formatId
    @Volatile private var bannerListener: ExternalBannerAdapter? = ExternalBannerAdapter.getInstance()
    @Volatile private var interstitialListener: ExternalInterstitialAdapter? = ExternalInterstitialAdapter.getInstance()
    @Volatile private var rewardedListener: RewardedCustomAdapter? = RewardedCustomAdapter.getInstance()

    /**
     * Holds the BannerView created by the latest loadAdViewAd call, whether or not it has loaded
     * yet; bannerView below is only set on success.
     */
    private var banner: BannerView? = null
    /**
     * The three formats share one request timestamp, so starting a second load of any format
     * overwrites the time that the first load's callbacks will report.
     */
    private var loadRequestTime: Long = 0
    private var loadSuccessTime: Long = 0
    /**
     * Only incrementNotShownCount changes this, and nothing in this class resets it.
     */
    private var notShownCount = 0
    private var bannerView: View? = null

    /**
     * Returning false means no load was started; true only means the load began, and the outcome
     * arrives later through BannerEventListener.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        if (bannerListener == null) {
            return false
        }

        if (!UnityAds.isInitialized()) {
            return false
        }

        if (placementInfo.placementId.isEmpty()) {
            return false
        }

        val activity = ActivityHolder.instance.activity ?: return false
        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: banner: unity: loading banner ad for placement: ${placementInfo.placementId}"
        )
        // Consent values are read from CustomAdapter on every load, not only at initialization, so
        // changes made after init reach the SDK with the next request.
        applyPrivacyMetaData(toAppContext(activity))

        // A tablet gets a 728x90 banner and any other device gets 320x50.
        val size = if (DeviceInfo.isTablet()) {
            UnityBannerSize(728, 90)
        } else {
            UnityBannerSize(320, 50)
        }

        banner = BannerView(activity, placementInfo.placementId, size)
        // The listener is attached before load() is called, so the load callbacks are not raised
        // before a listener is in place.
        banner?.listener = BannerEventListener()
        setLoadRequestTime()
        banner?.load()
        return true
    }

    /**
     * Unlike the banner path, the activity is fetched before the placement id is checked, but both
     * failures return false the same way.
     */
    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialListener == null) {
            return false
        }

        if (!UnityAds.isInitialized()) {
            return false
        }

        val activity = ActivityHolder.instance.activity ?: return false
        if (placementInfo.placementId.isEmpty()) {
            return false
        }

        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: interstitial: unity: loading interstitial ad for placement: ${placementInfo.placementId}"
        )
        applyPrivacyMetaData(toAppContext(activity))

        setLoadRequestTime()
        // The listener is rechecked inside each callback because destroyInterstitial may clear it
        // while the load is pending. Exceptions are logged rather than thrown back into the SDK.
        UnityAds.load(placementInfo.placementId, object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String) {
                try {
                    if (interstitialListener == null) return
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: interstitial: unity: interstitial onUnityAdsAdLoaded: $placementId"
                    )
                    // The success time is stamped only here, so a failed load leaves the previous
                    // success time unchanged.
                    setLoadSuccessTime()
                    interstitialListener?.onInterstitialAdLoaded(
                        placementId,
                        adId,
                        getLoadRequestTime()
                    )
                } catch (e: Exception) {
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }

            // Only the message string is forwarded; the error enum is dropped.
            override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
                try {
                    if (interstitialListener == null) return
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: interstitial: unity: interstitial onUnityAdsFailedToLoad: $placementId $message"
                    )
                    interstitialListener?.onInterstitialAdLoadFailed(
                        placementId,
                        adId,
                        getLoadRequestTime(),
                        message
                    )
                } catch (e: Exception) {
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }
        })
        return true
    }

    /**
     * Follows the same checks and flow as loadInterstitialAd, except that the placement id is
     * validated before the activity is fetched, and results go to the rewarded listener.
     */
    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedListener == null) {
            return false
        }

        if (!UnityAds.isInitialized()) {
            return false
        }

        if (placementInfo.placementId.isEmpty()) {
            return false
        }
        val activity = ActivityHolder.instance.activity ?: return false

        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: rewarded: unity: loading rewarded ad for placement: ${placementInfo.placementId}"
        )
        applyPrivacyMetaData(toAppContext(activity))

        setLoadRequestTime()
        UnityAds.load(placementInfo.placementId, object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String) {
                try {
                    if (rewardedListener == null) return
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsAdLoaded: $placementId"
                    )
                    setLoadSuccessTime()
                    rewardedListener?.onRewardedAdLoaded(
                        placementId,
                        adId,
                        getLoadRequestTime()
                    )
                } catch (e: Exception) {
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }

            override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
                try {
                    if (rewardedListener == null) return
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: rewarded: unity: rewarded onUnityAdsFailedToLoad: $placementId $message"
                    )
                    rewardedListener?.onRewardedAdLoadFailed(
                        placementId,
                        adId,
                        getLoadRequestTime(),
                        message
                    )
                } catch (e: Exception) {
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }
        })
        return true
    }

    /**
     * Nothing is returned; every failure goes to onInterstitialAdDisplayFailed. The two pre-show
     * failures use fixed negative codes, and SDK show errors use the enum ordinal.
     */
    override fun showInterstitialAd(placementId: String) {
        if (interstitialListener == null) return
        if (!UnityAds.isInitialized()) {
            interstitialListener?.onInterstitialAdDisplayFailed(-5603)
            return
        }
        val activity = ActivityHolder.instance.activity
        if (activity == null) {
            interstitialListener?.onInterstitialAdDisplayFailed(-5001)
            return
        }

        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: interstitial: unity: showing interstitial ad for placement: $placementId"
        )
        // The placement id is passed straight to the SDK without checking that a load for it
        // completed on this instance.
        UnityAds.show(activity, placementId, object : IUnityAdsShowListener {
            override fun onUnityAdsShowFailure(
                placementId: String,
                error: UnityAds.UnityAdsShowError,
                message: String
            ) {
                // The ordinal is the position of the constant in UnityAdsShowError, so the code
                // reported depends on that enum's declaration order.
                interstitialListener?.onInterstitialAdDisplayFailed(error.ordinal)
            }

            override fun onUnityAdsShowStart(placementId: String) {
                interstitialListener?.onInterstitialAdDisplayed(null)
            }

            override fun onUnityAdsShowClick(placementId: String) {
                interstitialListener?.onInterstitialAdClicked()
            }

            override fun onUnityAdsShowComplete(
                placementId: String,
                state: UnityAds.UnityAdsShowCompletionState
            ) {
                // The ad is reported hidden for every completion state, whether skipped or
                // completed.
                interstitialListener?.onInterstitialAdHidden()
            }
        })
    }

    override fun showRewardedAd(placementId: String) {
        if (rewardedListener == null) return
        if (!UnityAds.isInitialized()) {
            rewardedListener?.onRewardedAdDisplayFailed(-5603)
            return
        }
        // The run block reports the failure and returns from showRewardedAd itself, not only from
        // the lambda.
        val activity = ActivityHolder.instance.activity ?: run {
            rewardedListener?.onRewardedAdDisplayFailed(-5001)
            return
        }

        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: rewarded: unity: showing rewarded ad for placement: $placementId"
        )
        UnityAds.show(activity, placementId, object : IUnityAdsShowListener {
            override fun onUnityAdsShowFailure(
                placementId: String,
                error: UnityAds.UnityAdsShowError,
                message: String
            ) {
                rewardedListener?.onRewardedAdDisplayFailed(error.ordinal)
            }

            override fun onUnityAdsShowStart(placementId: String) {
                rewardedListener?.onRewardedAdDisplayed(null)
            }

            override fun onUnityAdsShowClick(placementId: String) {
                rewardedListener?.onRewardedAdClicked()
            }

            override fun onUnityAdsShowComplete(
                placementId: String,
                state: UnityAds.UnityAdsShowCompletionState
            ) {
                // The reward is granted only on COMPLETED and is reported before hidden; a SKIPPED
                // state produces only onRewardedAdHidden.
                if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    rewardedListener?.onUserRewarded()
                }
                rewardedListener?.onRewardedAdHidden()
            }
        })
    }

    /**
     * Returns null until the first onBannerLoaded, and again after destroyBanner.
     */
    override fun getBannerView(): Any? = bannerView

    /**
     * The listener is detached before destroy() so the destroyed view raises no further callbacks
     * here. bannerListener is cleared even when no banner exists, so later loadAdViewAd calls on
     * this instance return false.
     */
    override fun destroyBanner() {
        banner?.let {
            it.listener = null
            it.destroy()
            banner = null
            bannerView = null
        }
        bannerListener = null
    }

    /**
     * Only drops the listener; pending load callbacks then return early and later interstitial
     * loads on this instance return false.
     */
    override fun destroyInterstitial() {
        interstitialListener = null
    }

    override fun destroyRewarded() {
        rewardedListener = null
    }

    override fun getLoadRequestTime(): Long = loadRequestTime

    /**
     * Both timestamps come from AdUtils.getCurrentTimestamp(), and the loaded and failed callbacks
     * report the request time through the getter.
     */
    override fun setLoadRequestTime() { loadRequestTime = AdUtils.getCurrentTimestamp() }

    override fun getLoadSuccessTime(): Long = loadSuccessTime

    override fun setLoadSuccessTime() { loadSuccessTime = AdUtils.getCurrentTimestamp() }

    override fun getNotShowCount(): Int = notShownCount

    override fun incrementNotShownCount() { notShownCount++ }

    /**
     * This adapter supplies no extra key-value info.
     */
    override fun getExtraInfo(): Map<String, String> = emptyMap()

    /**
     * Both overrides delegate to the AdNetworkAdapter default implementations without changing
     * them.
     */
    override fun getActualShownCpm(fallbackBidPrice: Int): Double =
        super.getActualShownCpm(fallbackBidPrice)

    override fun sendBannerShowCall() =
        super.sendBannerShowCall()

    /**
     * Declared inner so it can read the outer listener and write the shared timestamps and
     * bannerView.
     */
    inner class BannerEventListener : BannerView.IListener {
        override fun onBannerLoaded(bannerAdView: BannerView) {
            try {
                if (bannerListener == null) return
                Logger2.d(
                    "customAdapter: ",
                    "mediation log: max: customAdapter: external: banner: unity: banner onBannerLoaded: ${bannerAdView.placementId}"
                )
                setLoadSuccessTime()
                // bannerView is set only on a successful load, before the listener is notified.
                // Until then getBannerView() returns null, or the previously loaded view.
                bannerView = bannerAdView
                bannerListener?.onAdViewAdLoaded(
                    bannerAdView.placementId,
                    adId,
                    getLoadRequestTime()
                )
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }

        // The failure is forwarded with the load request time and the SDK message.
        override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
            try {
                if (bannerListener == null) return
                Logger2.d(
                    "customAdapter: ",
                    "mediation log: max: customAdapter: external: banner: unity: banner onBannerFailedToLoad: " +
                        "${bannerAdView.placementId} ${errorInfo.errorMessage}"
                )
                // A null SDK message is replaced by "Unknown error", because the listener takes a
                // non-null string.
                bannerListener?.onAdViewAdLoadFailed(
                    bannerAdView.placementId,
                    adId,
                    getLoadRequestTime(),
                    errorInfo.errorMessage ?: "Unknown error"
                )
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }

        // Unlike the load callbacks, the click and shown callbacks have no try block.
        override fun onBannerClick(bannerAdView: BannerView) {
            bannerListener?.onAdViewAdClicked()
        }

        // Only logged; no listener method is called for leaving the application.
        override fun onBannerLeftApplication(bannerAdView: BannerView) {
            Logger2.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: banner: unity: banner onBannerLeftApplication: ${bannerAdView.placementId}"
            )
        }

        override fun onBannerShown(bannerAdView: BannerView) {
            bannerListener?.onAdViewAdDisplayed()
        }
    }

    /**
     * Holds the process-wide SDK setup, which does not depend on any adapter instance's format or
     * listeners.
     */
    companion object UnityAdapterHelper {

        /**
         * The application context is used for SDK metadata and initialization instead of the
         * activity.
         */
        fun toAppContext(activity: Activity): Context {
            return activity.applicationContext
        }

        /**
         * Four keys are written and each is committed separately. A null context writes nothing.
         * privacy.consent is the inverse of doNotSellStatus, so doNotSellStatus true sends consent
         * false.
         */
        fun applyPrivacyMetaData(context: Context?) {
            if (context == null) return

            val gdprMetaData = MetaData(context)
            gdprMetaData["gdpr.consent"] = CustomAdapter.instance.userConsentStatus
            gdprMetaData.commit()
            gdprMetaData["privacy.consent"] = !CustomAdapter.instance.doNotSellStatus
            gdprMetaData.commit()
            gdprMetaData["privacy.mode"] = "mixed"
            gdprMetaData.commit()
            gdprMetaData["user.nonbehavioral"] = CustomAdapter.instance.getIsAgeRestrictedUserStatus()
            gdprMetaData.commit()
        }

        /**
         * Returns without initializing when there is no activity, when the SDK is already
         * initialized, when no app id config exists, or when the game id is null or empty. Only
         * the empty id case is tracked. Any exception is logged and swallowed.
         */
        fun initialize() {
            try {
                val activity = ActivityHolder.instance.activity
                if (activity == null) {
                    Logger2.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external unity: init failed - no activity"
                    )
                    return
                }
                if (UnityAds.isInitialized()) return

                // A missing config returns silently, with no log or tracking event.
                val config = CustomAdapter.instance.customAdapterAppIdConfig ?: return

                val unityGameId = config.unityAppId

                if (unityGameId.isNullOrEmpty()) {
                    TrackingManager.instance.track(
                        "ad_tracking_dev",
                        "ps_custom_adapter",
                        "unity",
                        "no_app_id",
                        "",
                        "",
                        ""
                    )
                    return
                }
                val context: Context = toAppContext(activity)
                // Privacy metadata is written before UnityAds.initialize so the SDK has consent
                // values from its first request.
                applyPrivacyMetaData(context)

                val versionId = "1.0.0"
                val versionString = versionId + ".0"
                val mediationMeta = MediationMetaData(context)
                mediationMeta.setName("exampleCustomMediation")
                mediationMeta.setVersion(versionId)
                mediationMeta["adapter_version"] = versionString
                mediationMeta.commit()

                // The third argument is the SDK test-mode flag, set to false. Completion is
                // reported asynchronously to InitListener2.
                UnityAds.initialize(context, unityGameId, false, InitListener2())
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }

        /**
         * Only logs and sends a tracking event; it does not retry a failed init or notify pending
         * loads, so loads simply keep returning false until the SDK is initialized.
         */
        private class InitListener2 : IUnityAdsInitializationListener {
            override fun onInitializationComplete() {
                Logger2.d(
                    "customAdapter: ",
                    "mediation log: max: customAdapter: external: unity: init success: ${UnityAds.isInitialized()}"
                )
                ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "unity", "success", "", "")
            }

            override fun onInitializationFailed(
                error: UnityAds.UnityAdsInitializationError,
                message: String
            ) {
                Logger2.d(
                    "customAdapter: ",
                    "mediation log: max: customAdapter: external: unity: init fail: $message"
                )
                ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "unity", "fail", "", "")
            }
        }
    }
}

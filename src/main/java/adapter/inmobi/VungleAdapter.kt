package adapter.inmobi

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import app.adapter.config.PlacementInfo
import app.net2.AdUtils
import app.net2.DeviceInfo
import app.net2.Logger2
import app.rewarded.ExternalBannerAdapter
import app.rewarded.ExternalInterstitialAdapter
import app.rewarded.RewardedCustomAdapter
import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import com.vungle.ads.AdConfig
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings
import `in`.mellavo.admon.util.tracking.TrackingManager
import mediation.customadapter.CustomAdapter

/**
 * slotIndex is kept as slotNumber and passed back in every load success or failure callback, so
 * the mediation layer can tell which slot answered.
 */
class VungleAdapter(private val slotIndex: Int) : AdNetworkAdapter {

    private val slotNumber = slotIndex

    @Volatile private var bannerListener: ExternalBannerAdapter? = ExternalBannerAdapter.instance
    @Volatile private var interstitialListener: ExternalInterstitialAdapter? = ExternalInterstitialAdapter.instance
    @Volatile private var rewardedListener: RewardedCustomAdapter? = RewardedCustomAdapter.instance

    @Volatile private var bannerView: VungleBannerView? = null
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null

    /**
     * Set only in VungleBannerListener.onAdLoaded, so getBannerView returns null until a banner
     * has actually loaded.
     */
    private var loadedBanner: VungleBannerView? = null
    /**
     * Holds the creative ID from the latest successful load of any format. A load that reports an
     * empty creative ID leaves the previous Bundle in place, so an impression can carry an earlier
     * ad's ID.
     */
    private var extras: Bundle? = null

    /**
     * Both timestamps come from AdUtils.getCurrentTimestamp. The request time is set just before
     * each SDK load call, and the success time is set in each onAdLoaded.
     */
    private var loadRequestTime: Long = 0
    private var loadSuccessTime: Long = 0
    private var notShownCount: Int = 0

    // === AdNetworkAdapter implementation ===

    override fun getBannerView(): Any? = loadedBanner
    /**
     * Only changes through incrementNotShownCount; nothing in this class resets it.
     */
    override fun getNotShowCount(): Int = notShownCount
    override fun getLoadRequestTime(): Long = loadRequestTime
    override fun getLoadSuccessTime(): Long = loadSuccessTime
    /**
     * Returns an empty map when no load has stored a creative ID; otherwise each Bundle key maps
     * to its value cast to String.
     */
    override fun getExtraInfo(): Map<String, String> {
        val bundle = extras ?: return emptyMap()
        return bundle.keySet().associateWith { bundle[it] as String }
    }

    override fun incrementNotShownCount() { notShownCount++ }
    override fun setLoadRequestTime() { loadRequestTime = AdUtils.getCurrentTimestamp() }
    override fun setLoadSuccessTime() { loadSuccessTime = AdUtils.getCurrentTimestamp() }

    /**
     * Takes a local copy of bannerView and tears that view down on the main looper, since
     * VungleBannerView is a view object. bannerListener is cleared at once, so SDK callbacks that
     * arrive before the posted teardown runs stop at their null check. Any exception is logged,
     * not thrown.
     */
    override fun destroyBanner() {
        try {
            val bannerToDestroy = bannerView
            if (bannerToDestroy != null) { Handler(Looper.getMainLooper()).post { destroyBannerView(bannerToDestroy, this) } }
            bannerListener = null
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Clearing the SDK adListener first stops further callbacks from reaching
     * VungleInterstitialListener. Clearing interstitialListener makes later loads and shows return
     * early.
     */
    override fun destroyInterstitial() {
        interstitialAd?.adListener = null
        interstitialAd = null
        interstitialListener = null
    }

    /**
     * Mirrors destroyInterstitial for the rewarded format: detach the SDK listener, drop the ad,
     * clear rewardedListener.
     */
    override fun destroyRewarded() {
        rewardedAd?.adListener = null
        rewardedAd = null
        rewardedListener = null
    }

    /**
     * Returns false without touching the SDK if the listener was destroyed, the SDK is not
     * initialized, the placement ID is empty or there is no current activity. True only means a
     * load was started; the result arrives through VungleBannerListener.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        if (bannerListener == null) return false
        if (!VungleAds.isInitialized()) return false
        if (placementInfo.placementId.isEmpty()) return false
        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: loading banner ad for placement: ${placementInfo.placementId}")

        val activity = ActivityHolder.getInstance().activity ?: return false
        // Privacy flags are pushed before every load, so consent changes made since the last
        // request apply to this one.
        VungleSdkHelper.applyPrivacySettings()

        // Tablets request the leaderboard size; every other device gets the standard banner size.
        val adSize = if (DeviceInfo.isTablet()) VungleAdSize.BANNER_LEADERBOARD else VungleAdSize.BANNER
        // Any earlier banner is torn down synchronously here before the new view replaces it. That
        // also clears loadedBanner, so getBannerView returns null until the new banner loads.
        bannerView?.let { destroyBannerView(it, this) }
        // The view is built with the application context from the current activity, not with the
        // activity itself.
        bannerView = VungleBannerView(VungleSdkHelper.toAppContext(activity), placementInfo.placementId, adSize)
        bannerView?.adListener = VungleBannerListener()
        // The request time is stamped right before load, and the listener later returns it with
        // the load result.
        setLoadRequestTime()
        bannerView?.load(null)
        return true
    }

    /**
     * Runs the same precondition checks as loadAdViewAd, in a different order; any failure returns
     * false with no callback. A new InterstitialAd with a default AdConfig replaces the previous
     * reference on each call.
     */
    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialListener == null) return false
        if (!VungleAds.isInitialized()) return false
        val activity = ActivityHolder.getInstance().activity ?: return false
        if (placementInfo.placementId.isEmpty()) return false
        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: loading interstitial ad for placement: ${placementInfo.placementId}")

        VungleSdkHelper.applyPrivacySettings()
        interstitialAd = InterstitialAd(VungleSdkHelper.toAppContext(activity), placementInfo.placementId, AdConfig())
        interstitialAd?.adListener = VungleInterstitialListener()
        setLoadRequestTime()
        interstitialAd?.load(null)
        return true
    }

    /**
     * Rewarded counterpart of loadInterstitialAd. Each call also creates a new
     * VungleRewardedListener, so the reward flag starts false for every load.
     */
    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedListener == null) return false
        if (!VungleAds.isInitialized()) return false
        if (placementInfo.placementId.isEmpty()) return false
        val activity = ActivityHolder.getInstance().activity ?: return false
        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: loading rewarded ad for placement: ${placementInfo.placementId}")

        VungleSdkHelper.applyPrivacySettings()
        rewardedAd = RewardedAd(VungleSdkHelper.toAppContext(activity), placementInfo.placementId, AdConfig())
        rewardedAd?.adListener = VungleRewardedListener()
        setLoadRequestTime()
        rewardedAd?.load(null)
        return true
    }

    /**
     * With no listener this returns silently. Otherwise every failure is reported through
     * onInterstitialAdDisplayFailed: -5603 when the SDK is not initialized or the ad cannot play,
     * -5001 when there is no activity.
     */
    override fun showInterstitialAd(placementId: String) {
        if (interstitialListener == null) return
        if (!VungleAds.isInitialized()) { interstitialListener?.onInterstitialAdDisplayFailed(-5603); return }
        val activity = ActivityHolder.getInstance().activity
        if (activity == null) { interstitialListener?.onInterstitialAdDisplayFailed(-5001); return }
        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: showing interstitial ad for placement: $placementId")
        // The comparison with true covers both a null interstitialAd and an ad that is not ready.
        // The display outcome arrives later through VungleInterstitialListener.
        if (interstitialAd?.canPlayAd() == true) {
            interstitialAd?.play(activity)
        } else {
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial ad not ready to show for placement: $placementId")
            interstitialListener?.onInterstitialAdDisplayFailed(-5603)
        }
    }

    /**
     * Same show logic as showInterstitialAd, for the rewarded ad and its listener.
     */
    override fun showRewardedAd(placementId: String) {
        if (rewardedListener == null) return
        if (!VungleAds.isInitialized()) { rewardedListener?.onRewardedAdDisplayFailed(-5603); return }
        val activity = ActivityHolder.getInstance().activity
        if (activity == null) { rewardedListener?.onRewardedAdDisplayFailed(-5001); return }
        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: showing rewarded ad for placement: $placementId")
        if (rewardedAd?.canPlayAd() == true) {
            rewardedAd?.play(activity)
        } else {
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded ad not ready to show for placement: $placementId")
            rewardedListener?.onRewardedAdDisplayFailed(-5603)
        }
    }

    /**
     * Maps an SDK error code range to a label and returns "label (code: message)". For example,
     * code 4005 with message "x" gives "INTERNAL_ERROR (4005: x)". A null message leaves nothing
     * after the colon, and any code outside the listed ranges is labelled UNSPECIFIED.
     */
    fun formatError(e: VungleError): String {
        val code = e.code
        val type = when (code) {
            in 1001..1013 -> "INVALID_CONFIGURATION"
            in 2001..2002 -> "AD_EXPIRED"; 3001 -> "NOT_INITIALIZED"
            in 4001..4010 -> "INTERNAL_ERROR"; in 5001..5004 -> "NO_CONNECTION"
            in 6001..6003 -> "SERVER_ERROR"; in 7001..7002 -> "INVALID_LOAD_STATE"
            8001 -> "WEBVIEW_ERROR"; 9001 -> "TIMEOUT"; else -> "UNSPECIFIED"
        }
        return "$type ($code: ${e.errorMessage ?: ""})"
    }

    // === Sdk Helper ===

    companion object VungleSdkHelper {
        /**
         * Detaches the listener before finishAd, so events from the finishing view no longer reach
         * the adapter. It then clears both the loading and the loaded banner references on the
         * given adapter.
         */
        private fun destroyBannerView(view: VungleBannerView, adapter: VungleAdapter) {
            view.adListener = null
            view.finishAd()
            adapter.bannerView = null
            adapter.loadedBanner = null
        }

        fun toAppContext(activity: Activity): Context = activity.applicationContext

        /**
         * Reads consent from the CustomAdapter singleton each time it runs. The CCPA flag is the
         * inverse of do-not-sell, so a user who opted out of sale gets setCCPAStatus(false).
         */
        fun applyPrivacySettings() {
            // GDPR
            VunglePrivacySettings.setGDPRStatus(CustomAdapter.getInstance().getUserConsentStatus(), "")

            // CCPA
            VunglePrivacySettings.setCCPAStatus(!CustomAdapter.getInstance().getDoNotSellStatus())

            // COPPA
            VunglePrivacySettings.setCOPPAStatus(CustomAdapter.getInstance().getIsAgeRestrictedUserStatus())
        }

        /**
         * Returns without calling VungleAds.init when there is no activity, the SDK is already
         * initialized or there is no app ID config. A missing or empty app ID also sends a
         * tracking event. Privacy flags are applied before init, the result arrives in
         * InitListener2, and exceptions are logged.
         */
        fun initialize() {
            try {
                val activity = ActivityHolder.getInstance().activity
                if (activity == null) {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external vungle: init failed - no activity")
                    return
                }
                if (VungleAds.isInitialized()) return
                val config = CustomAdapter.getInstance().customAdapterAppIdConfig ?: return
                val appId = config.vungleAppId
                if (appId.isNullOrEmpty()) {
                    TrackingManager.getInstance().track("ad_tracking_dev", "ps_custom_adapter", "vungle", "no_app_id", "", "", "")
                    return
                }

                applyPrivacySettings()
                VungleAds.init(toAppContext(activity), appId, InitListener2())
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }

        /**
         * Only logs and sends an init_callback tracking event with success or fail; it does not
         * retry. Load methods keep returning false while VungleAds.isInitialized() is false.
         */
        class InitListener2 : InitializationListener {
            override fun onError(error: VungleError) {
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external vungle: init fail: ${error.errorMessage}")
                ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "vungle", "fail", "", "")
            }

            override fun onSuccess() {
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external vungle: init success: ${VungleAds.isInitialized()}")
                ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "vungle", "success", "", "")
            }
        }
    }

    // === Listeners ===

    inner class VungleBannerListener : BannerAdListener {
        /**
         * The load success time is stamped before the view checks. If bannerView was cleared in
         * the meantime, this returns without reporting a load.
         */
        override fun onAdLoaded(baseAd: BaseAd) {
            try {
                if (bannerListener == null) {
                    Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdLoaded: bannerAdListener is null")
                    return
                }
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdLoaded: ${baseAd.placementId}")
                setLoadSuccessTime()
                val view = bannerView ?: return
                // The loaded view is centred both ways, then published as loadedBanner before
                // onAdViewAdLoaded. That way getBannerView already returns it when the listener is
                // called.
                view.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                loadedBanner = view
                if (!TextUtils.isEmpty(baseAd.creativeId)) {
                    extras = Bundle(1).apply { putString("creative_id", baseAd.creativeId) }
                }
                bannerListener?.onAdViewAdLoaded(baseAd.placementId, slotNumber, getLoadRequestTime())
            } catch (e: Exception) { AdmonMediation.getInstance().admonConfig.logException(e) }
        }

        /**
         * Load failures pass the formatError string, while play failures below pass only the raw
         * SDK code.
         */
        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            try {
                if (bannerListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdFailedToLoad: bannerAdListener is null"); return }
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdFailedToLoad: ${baseAd.placementId} ${adError.errorMessage}")
                bannerListener?.onAdViewAdLoadFailed(baseAd.placementId, slotNumber, getLoadRequestTime(), formatError(adError))
            } catch (e: Exception) { AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: external banner: vungle: banner onAdFailedToLoad: error: $e")) }
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            if (bannerListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdFailedToPlay: bannerAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdFailedToPlay: ${baseAd.placementId}")
            bannerListener?.onAdViewAdDisplayFailed(adError.code)
        }

        override fun onAdImpression(baseAd: BaseAd) {
            if (bannerListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdImpression: bannerAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdImpression: ${baseAd.placementId}")
            bannerListener?.onAdViewAdDisplayed()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            if (bannerListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdClicked: bannerAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdClicked: ${baseAd.placementId}")
            bannerListener?.onAdViewAdClicked()
        }

        /**
         * onAdLeftApplication, onAdStart and onAdEnd only log here; no banner event is forwarded
         * for them.
         */
        override fun onAdLeftApplication(baseAd: BaseAd) {
            if (bannerListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdLeftApplication: bannerAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdLeftApplication: ${baseAd.placementId}")
        }

        override fun onAdStart(baseAd: BaseAd) {
            if (bannerListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdStart: bannerAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdStart: ${baseAd.placementId}")
        }

        override fun onAdEnd(baseAd: BaseAd) {
            if (bannerListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdEnd: bannerAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: vungle: banner onAdEnd")
        }
    }

    inner class VungleInterstitialListener : InterstitialAdListener {
        /**
         * Same flow as the banner load callback, without a view: stamp the success time, store any
         * creative ID in extras, report the slot and request time. Exceptions are logged, not
         * thrown.
         */
        override fun onAdLoaded(baseAd: BaseAd) {
            try {
                if (interstitialListener == null) return
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdLoaded: ${baseAd.placementId}")
                setLoadSuccessTime()
                if (!TextUtils.isEmpty(baseAd.creativeId)) { extras = Bundle(1).apply { putString("creative_id", baseAd.creativeId) } }
                interstitialListener?.onInterstitialAdLoaded(baseAd.placementId, slotNumber, getLoadRequestTime())
            } catch (e: Exception) { AdmonMediation.getInstance().admonConfig.logException(e) }
        }

        /**
         * The listener receives the formatted error string together with the slot number and
         * request time.
         */
        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            try {
                if (interstitialListener == null) return
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdFailedToLoad: ${baseAd.placementId} ${adError.errorMessage}")
                interstitialListener?.onInterstitialAdLoadFailed(baseAd.placementId, slotNumber, getLoadRequestTime(), formatError(adError))
            } catch (e: Exception) { AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: external interstitial: vungle: onAdFailedToLoad: error: $e")) }
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            if (interstitialListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdFailedToPlay: interstitialAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdFailedToPlay: ${baseAd.placementId}")
            interstitialListener?.onInterstitialAdDisplayFailed(adError.code)
        }

        /**
         * extras becomes a String map, with a missing value read as "". When no creative ID was
         * ever stored, the displayed callback gets null instead of a map.
         */
        override fun onAdImpression(baseAd: BaseAd) {
            if (interstitialListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdImpression: interstitialAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdImpression: ${baseAd.placementId}")
            val bundle = extras
            interstitialListener?.onInterstitialAdDisplayed(bundle?.keySet()?.associateWith { bundle.getString(it) ?: "" })
        }

        override fun onAdClicked(baseAd: BaseAd) {
            if (interstitialListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdClicked: interstitialAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdClicked: ${baseAd.placementId}")
            interstitialListener?.onInterstitialAdClicked()
        }

        /**
         * onAdLeftApplication and onAdStart only log, even when interstitialListener is null.
         */
        override fun onAdLeftApplication(baseAd: BaseAd) {
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdLeftApplication: ${baseAd.placementId}")
        }

        override fun onAdStart(baseAd: BaseAd) {
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdStart: ${baseAd.placementId}")
        }

        /**
         * The end of playback is reported to the mediation layer as the interstitial being hidden.
         */
        override fun onAdEnd(baseAd: BaseAd) {
            if (interstitialListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdEnd: interstitialAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external interstitial: vungle: interstitial onAdEnd: ${baseAd.placementId}")
            interstitialListener?.onInterstitialAdHidden()
        }
    }

    /**
     * rewardGranted belongs to one listener instance, and loadRewardedAd creates a new one for
     * each load, so a reward from an earlier ad never carries over.
     */
    inner class VungleRewardedListener : RewardedAdListener {
        private var rewardGranted = false

        /**
         * Same load success path as the interstitial: stamp the time, store any creative ID,
         * report slot and request time.
         */
        override fun onAdLoaded(baseAd: BaseAd) {
            try {
                if (rewardedListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdLoaded: Listener is null"); return }
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdLoaded: ${baseAd.placementId}")
                setLoadSuccessTime()
                if (!TextUtils.isEmpty(baseAd.creativeId)) { extras = Bundle(1).apply { putString("creative_id", baseAd.creativeId) } }
                rewardedListener?.onRewardedAdLoaded(baseAd.placementId, slotNumber, getLoadRequestTime())
            } catch (e: Exception) { AdmonMediation.getInstance().admonConfig.logException(e) }
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            try {
                if (rewardedListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdFailedToLoad: Listener is null"); return }
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdFailedToLoad: ${baseAd.placementId} ${adError.errorMessage}")
                rewardedListener?.onRewardedAdLoadFailed(baseAd.placementId, slotNumber, getLoadRequestTime(), formatError(adError))
            } catch (e: Exception) { AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: external rewarded: vungle: onAdFailedToLoad: error: $e")) }
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            if (rewardedListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdFailedToPlay: rewardedListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdFailedToPlay: ${baseAd.placementId}")
            rewardedListener?.onRewardedAdDisplayFailed(adError.code)
        }

        /**
         * Passes the extras as a map, or null when none were stored, just like the interstitial
         * impression.
         */
        override fun onAdImpression(baseAd: BaseAd) {
            if (rewardedListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdImpression: rewardedListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdImpression: ${baseAd.placementId}")
            val bundle = extras
            rewardedListener?.onRewardedAdDisplayed(bundle?.keySet()?.associateWith { bundle.getString(it) ?: "" })
        }

        override fun onAdClicked(baseAd: BaseAd) {
            if (rewardedListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdClicked: rewardedListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdClicked: ${baseAd.placementId}")
            rewardedListener?.onRewardedAdClicked()
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdLeftApplication: ${baseAd.placementId}")
        }

        /**
         * The reward is only recorded here and reported later in onAdEnd, so onUserRewarded fires
         * once the ad closes, not mid-playback.
         */
        override fun onAdRewarded(baseAd: BaseAd) {
            if (rewardedListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdRewarded: rewardedAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdRewarded: ${baseAd.placementId}")
            rewardGranted = true
        }

        override fun onAdStart(baseAd: BaseAd) {
            if (rewardedListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdStart: rewardedAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdStart: ${baseAd.placementId}")
        }

        /**
         * The order is fixed: video completed, then the reward only if onAdRewarded arrived before
         * this call, then hidden. If onAdRewarded has not fired by now, no reward is reported for
         * this ad.
         */
        override fun onAdEnd(baseAd: BaseAd) {
            if (rewardedListener == null) { Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdEnd: rewardedAdListener is null"); return }
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: vungle: rewarded onAdEnd: ${baseAd.placementId}")
            rewardedListener?.onRewardedAdVideoCompleted()
            if (rewardGranted) { rewardedListener?.onUserRewarded() }
            rewardedListener?.onRewardedAdHidden()
        }
    }
}

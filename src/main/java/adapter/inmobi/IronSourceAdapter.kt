/*
 * Bridges the mediation layer to IronSource demand-only banner, interstitial and rewarded ads. The
 * companion's initialize() sets a shared initialized flag and starts IronSourceAds.init, and every
 * load method returns false until that flag is set. Each load checks its callback, the flag, the
 * held activity and the placement id. It then pushes privacy settings, registers a fresh SDK
 * listener, stamps the request time and starts the SDK load. The listeners forward SDK events to
 * the companion's callback singletons with adTypeId, the request time and mapErrorReason text,
 * while show methods check readiness first and report -5603 when they cannot show.
 */
package adapter.inmobi

import admon.mediation.AdmonMediation
import admon.mediation.ActivityHolder
import android.app.Activity
import android.view.View
import app.adapter.config.PlacementInfo
import app.net2.AdUtils
import app.net2.DeviceInfo
import app.net2.Logger2
import app.rewarded.ExternalBannerAdapter
import app.rewarded.ExternalInterstitialAdapter
import app.rewarded.RewardedCustomAdapter
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds
import `in`.mellavo.admon.util.tracking.TrackingManager
import java.util.concurrent.atomic.AtomicBoolean
import mediation.customadapter.CustomAdapter

/**
 * IronSource demand-only implementation of [AdNetworkAdapter].
 * Uses IronSource.createBannerForDemandOnly(),
 * IronSource.loadISDemandOnlyInterstitial() / loadISDemandOnlyRewardedVideo(),
 * and the corresponding ISDemandOnly listeners directly.
 */
class IronSourceAdapter(private val adType: Int) : AdNetworkAdapter {

    /**
     * Public copy of the constructor's adType; the listeners pass it with every load success and
     * load failure they report.
     */
    val adTypeId: Int = adType
    /**
     * Created anew in each loadAdViewAd call; destroyBanner reads its placementName, and the
     * reference stays set after destroy until the next load replaces it.
     */
    private var bannerLayout: ISDemandOnlyBannerLayout? = null
    /**
     * Null until onBannerAdLoaded copies bannerLayout into it and cleared again by destroyBanner,
     * so getBannerView returns a view only after a successful load.
     */
    private var bannerView: View? = null
    /**
     * Stamped by setLoadRequestTime just before each SDK load call and reported unchanged with
     * every load result; stays 0 until the first load.
     */
    private var loadRequestTime: Long = 0L
    /**
     * Stamped only on load success; a failed load leaves the previous value in place.
     */
    private var loadSuccessTime: Long = 0L
    /**
     * Only counts up through incrementNotShownCount; nothing in this class resets it.
     */
    private var notShownCount = 0

    /**
     * Every construction assigns the callback singletons to the shared companion fields, so all
     * instances report to the same three callbacks.
     */
    init {
        bannerCallback = ExternalBannerAdapter.getInstance()
        interstitialCallback = ExternalInterstitialAdapter.getInstance()
        rewardedCallback = RewardedCustomAdapter.getInstance()
    }

    // --- Listener getters ---
    fun getBannerListener(): ISDemandOnlyBannerListener {
        // A new listener is created on each call and stored in the companion, so load events
        // report this instance's adTypeId and timestamps and update its bannerView.
        return object : ISDemandOnlyBannerListener {

            /**
             * Stamps the success time before reporting, and exposes the layout as bannerView only
             * at this point, so getBannerView stays null while a load is pending.
             */
            override fun onBannerAdLoaded(placementId: String) {
                // Any exception from logging or the callback is caught and logged through the
                // admon config, so it does not propagate out of the SDK's listener call.
                try {
                    Logger2.d(TAG, "mediation log: max: customAdapter: external: banner: IronSource: onBannerLoaded: $placementId")
                    setLoadSuccessTime()
                    bannerView = bannerLayout
                    bannerCallback?.onAdViewAdLoaded(placementId, adTypeId, getLoadRequestTime())
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            }

            override fun onBannerAdLoadFailed(placementId: String, error: IronSourceError) {
                try {
                    Logger2.d(TAG, "mediation log: max: customAdapter: external: banner: IronSource: onBannerFailedToLoad: $placementId $error")
                    // A failure passes the original request time and the mapErrorReason text; the
                    // load success time is not touched.
                    bannerCallback?.onAdViewAdLoadFailed(placementId, adTypeId, getLoadRequestTime(), mapErrorReason(error))
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            }

            /**
             * Show and click events carry no placement id or ad type to the callback.
             */
            override fun onBannerAdShown(placementId: String) {
                bannerCallback?.onAdViewAdDisplayed()
            }

            override fun onBannerAdClicked(placementId: String) {
                bannerCallback?.onAdViewAdClicked()
            }

            /**
             * Leaving the application is not forwarded to the callback.
             */
            override fun onBannerAdLeftApplication(placementId: String) {
                // no-op
            }
        }.also { bannerListener = it }
    }

    /**
     * Follows the banner listener's pattern: a new object on each call, kept in the companion,
     * forwarding every event to interstitialCallback.
     */
    fun getInterstitialListener(): ISDemandOnlyInterstitialListener {
        return object : ISDemandOnlyInterstitialListener {

            /**
             * Ready is treated as loaded: the success time is stamped and the callback gets
             * placementId, adTypeId and the request time.
             */
            override fun onInterstitialAdReady(placementId: String) {
                try {
                    Logger2.d(TAG, "mediation log: max: customAdapter: external: interstitial: IronSource: onInterstitialAdReady: $placementId")
                    setLoadSuccessTime()
                    interstitialCallback?.onInterstitialAdLoaded(placementId, adTypeId, getLoadRequestTime())
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            }

            /**
             * Unlike the banner path, the failure is not logged here; only the callback is told.
             */
            override fun onInterstitialAdLoadFailed(placementId: String, error: IronSourceError) {
                try {
                    interstitialCallback?.onInterstitialAdLoadFailed(placementId, adTypeId, getLoadRequestTime(), mapErrorReason(error))
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            }

            /**
             * Opened is reported as displayed, with a null argument.
             */
            override fun onInterstitialAdOpened(placementId: String) {
                interstitialCallback?.onInterstitialAdDisplayed(null)
            }

            /**
             * Show failures pass the raw SDK error code rather than mapErrorReason text, the same
             * integer form showInterstitialAd uses when it reports -5603.
             */
            override fun onInterstitialAdShowFailed(placementId: String, error: IronSourceError) {
                interstitialCallback?.onInterstitialAdDisplayFailed(error.errorCode)
            }

            override fun onInterstitialAdClicked(placementId: String) {
                interstitialCallback?.onInterstitialAdClicked()
            }

            /**
             * Closed is reported as hidden.
             */
            override fun onInterstitialAdClosed(placementId: String) {
                interstitialCallback?.onInterstitialAdHidden()
            }
        }.also { interstitialListener = it }
    }

    /**
     * Rewarded counterpart of the interstitial listener, with an added onRewardedVideoAdRewarded
     * event that maps to onUserRewarded.
     */
    fun getRewardedListener(): ISDemandOnlyRewardedVideoListener {
        return object : ISDemandOnlyRewardedVideoListener {

            override fun onRewardedVideoAdLoadSuccess(placementId: String) {
                try {
                    Logger2.d(TAG, "mediation log: max: customAdapter: external: rewarded: IronSource: onRewardedVideoAdLoadSuccess: $placementId")
                    setLoadSuccessTime()
                    rewardedCallback?.onRewardedAdLoaded(placementId, adTypeId, getLoadRequestTime())
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            }

            override fun onRewardedVideoAdLoadFailed(placementId: String, error: IronSourceError) {
                try {
                    rewardedCallback?.onRewardedAdLoadFailed(placementId, adTypeId, getLoadRequestTime(), mapErrorReason(error))
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            }

            override fun onRewardedVideoAdOpened(placementId: String) {
                rewardedCallback?.onRewardedAdDisplayed(null)
            }

            /**
             * The reward reaches the callback separately from the close event, so the order of
             * onUserRewarded and onRewardedAdHidden follows the order of the SDK's calls.
             */
            override fun onRewardedVideoAdRewarded(placementId: String) {
                rewardedCallback?.onUserRewarded()
            }

            override fun onRewardedVideoAdShowFailed(placementId: String, error: IronSourceError) {
                rewardedCallback?.onRewardedAdDisplayFailed(error.errorCode)
            }

            override fun onRewardedVideoAdClicked(placementId: String) {
                rewardedCallback?.onRewardedAdClicked()
            }

            override fun onRewardedVideoAdClosed(placementId: String) {
                rewardedCallback?.onRewardedAdHidden()
            }
        }.also { rewardedListener = it }
    }

    /**
     * Groups IronSource error codes into a coarse reason and appends the code and message; for
     * example, code 1058 with message "x" gives "NO_FILL (1058: x)", and any code not listed, such
     * as 0, falls to INTERNAL_ERROR.
     */
    fun mapErrorReason(ironSourceError: IronSourceError): String {
        val code = ironSourceError.errorCode
        val reason: String

        reason = when (code) {
            508, 600 -> "NOT_INITIALIZED"
            509, 606, 1158, 1058 -> "NO_FILL"
            520 -> "NO_CONNECTION"
            1025, 1052, 1055 -> "TIMEOUT"
            1057 -> "AD_EXPIRED"
            else -> "INTERNAL_ERROR"
        }

        return reason + " (" + ironSourceError.errorCode + ": " + ironSourceError.errorMessage + ")"
    }

    /**
     * Returns false without contacting the SDK when the callback is unset, the init flag is clear,
     * no activity is held or the placement id is empty. True means only that the load was started;
     * the result arrives through the listener.
     */
    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialCallback == null) return false
        if (!initialized.get()) return false

        val activity: Activity = ActivityHolder.getInstance().activity ?: return false

        if (placementInfo.placementId.isEmpty()) return false

        Logger2.d(TAG, "mediation log: max: customAdapter: external: interstitial: IronSource: loading interstitial ad for placement: ${placementInfo.placementId}")

        // Consent and do-not-sell values are sent again before each load, so the current values
        // apply rather than those from init time.
        updatePrivacySettings()

        // The listener is registered before the load call, so this load's events reach a listener
        // bound to this instance.
        IronSource.setISDemandOnlyInterstitialListener(getInterstitialListener())
        // The request time is stamped after setup and right before the SDK call, and the listener
        // reads it back when the result arrives.
        setLoadRequestTime()
        IronSource.loadISDemandOnlyInterstitial(activity, placementInfo.placementId)
        return true
    }

    /**
     * Both the uninitialized case and the not-ready case report -5603 and return; when the
     * callback itself is null, nothing is reported.
     */
    override fun showInterstitialAd(placementId: String) {
        if (interstitialCallback == null) return
        if (!initialized.get()) {
            interstitialCallback?.onInterstitialAdDisplayFailed(-5603)
            return
        }
        if (!IronSource.isISDemandOnlyInterstitialReady(placementId)) {
            interstitialCallback?.onInterstitialAdDisplayFailed(-5603)
            return
        }
        Logger2.d(TAG, "mediation log: max: customAdapter: external interstitial: IronSource: showing interstitial ad for placement: $placementId")
        // The display outcome arrives later through the interstitial listener's opened or
        // show-failed events.
        IronSource.showISDemandOnlyInterstitial(placementId)
    }

    /**
     * Does nothing; the interstitial listener stays in its companion field.
     */
    override fun destroyInterstitial() {
    }

    /**
     * Has the same preconditions as loadInterstitialAd, but checks the placement id before looking
     * up the activity; a new banner layout is created for every load.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        if (bannerCallback == null) return false
        if (!initialized.get()) return false
        if (placementInfo.placementId.isEmpty()) return false

        val activity: Activity = ActivityHolder.getInstance().activity ?: return false

        Logger2.d(TAG, "mediation log: max: customAdapter: external: banner: IronSource: loading banner ad for placement: ${placementInfo.placementId}")

        updatePrivacySettings()

        // Tablets get ISBannerSize.LARGE and other devices get ISBannerSize.BANNER, decided by
        // DeviceInfo.isTablet() on each load.
        bannerLayout = IronSource.createBannerForDemandOnly(
            activity,
            if (DeviceInfo.isTablet()) ISBannerSize.LARGE else ISBannerSize.BANNER
        )
        // The banner listener is attached to this layout, whereas the interstitial and rewarded
        // listeners are set through IronSource's static setters.
        bannerLayout?.setBannerDemandOnlyListener(getBannerListener())

        setLoadRequestTime()
        IronSource.loadISDemandOnlyBanner(activity, bannerLayout, placementInfo.placementId)
        return true
    }

    /**
     * Adds nothing beyond the interface's own implementation.
     */
    override fun sendBannerShowCall() {
        super.sendBannerShowCall()
    }

    override fun getBannerView(): Any? = bannerView

    /**
     * Destroys the current layout's placement in the SDK and clears bannerView; exceptions are
     * logged, not thrown.
     */
    override fun destroyBanner() {
        try {
            bannerLayout?.let { IronSource.destroyISDemandOnlyBanner(it.placementName) }
            bannerView = null
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Mirrors loadInterstitialAd for rewarded video, checking the placement id before looking up
     * the activity.
     */
    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedCallback == null) return false
        if (!initialized.get()) return false
        if (placementInfo.placementId.isEmpty()) return false

        val activity: Activity = ActivityHolder.getInstance().activity ?: return false

        Logger2.d(TAG, "mediation log: max: customAdapter: external: rewarded: IronSource: loading rewarded ad for placement: ${placementInfo.placementId}")

        updatePrivacySettings()

        IronSource.setISDemandOnlyRewardedVideoListener(getRewardedListener())
        setLoadRequestTime()
        IronSource.loadISDemandOnlyRewardedVideo(activity, placementInfo.placementId)
        return true
    }

    /**
     * Checks availability with isISDemandOnlyRewardedVideoAvailable; both the unavailable and the
     * uninitialized cases report -5603.
     */
    override fun showRewardedAd(placementId: String) {
        if (rewardedCallback == null) return
        if (!initialized.get()) {
            rewardedCallback?.onRewardedAdDisplayFailed(-5603)
            return
        }
        if (!IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
            rewardedCallback?.onRewardedAdDisplayFailed(-5603)
            return
        }
        Logger2.d(TAG, "mediation log: max: customAdapter: external: rewarded: IronSource: showing rewarded ad for placement: $placementId")
        IronSource.showISDemandOnlyRewardedVideo(placementId)
    }

    override fun destroyRewarded() {
    }

    /**
     * No extra fields are reported for this network.
     */
    override fun getExtraInfo(): Map<String, String> = emptyMap()

    override fun getLoadRequestTime(): Long = loadRequestTime

    override fun getLoadSuccessTime(): Long = loadSuccessTime

    /**
     * Uses AdUtils.getCurrentTimestamp, the same clock as setLoadSuccessTime, so the two stamps
     * can be compared.
     */
    override fun setLoadRequestTime() {
        loadRequestTime = AdUtils.getCurrentTimestamp()
    }

    override fun setLoadSuccessTime() {
        loadSuccessTime = AdUtils.getCurrentTimestamp()
    }

    override fun getNotShowCount(): Int = notShownCount

    override fun incrementNotShownCount() {
        notShownCount++
    }

    /**
     * Keeps the interface's default CPM calculation unchanged.
     */
    override fun getActualShownCpm(defaultValue: Int): Double {
        return super.getActualShownCpm(defaultValue)
    }

    /**
     * State here is shared by all instances: the init flag, the three callbacks and the most
     * recent listener of each kind.
     */
    companion object {
        private val TAG = "customAdapter: "

        /**
         * Assigned in every instance's init block; while it is null, loadAdViewAd returns false.
         */
        @JvmStatic
        @Volatile
        var bannerCallback: ExternalBannerAdapter? = null

        /**
         * While null, loadInterstitialAd returns false and showInterstitialAd returns without
         * reporting.
         */
        @JvmStatic
        @Volatile
        var interstitialCallback: ExternalInterstitialAdapter? = null

        /**
         * While null, loadRewardedAd returns false and showRewardedAd returns without reporting.
         */
        @JvmStatic
        @Volatile
        var rewardedCallback: RewardedCustomAdapter? = null

        /**
         * Each holds the most recently created listener of its kind; every get...Listener call
         * replaces the previous one.
         */
        private var interstitialListener: ISDemandOnlyInterstitialListener? = null
        private var rewardedListener: ISDemandOnlyRewardedVideoListener? = null
        private var bannerListener: ISDemandOnlyBannerListener? = null

        /**
         * Set by initialize() before the SDK init finishes and cleared by onInitFailed; every load
         * and show checks it.
         */
        private val initialized = AtomicBoolean(false)

        /**
         * Returns early when no activity is held, when the flag is already set or when no app id
         * config is present. A null or empty app id is tracked as no_app_id before returning, and
         * any exception is logged.
         */
        @JvmStatic
        fun initialize() {
            try {
                // Without a held activity nothing happens, and the flag stays clear so a later
                // call can try again.
                val activity = ActivityHolder.getInstance().activity ?: return

                // Repeat calls return early while the flag is set, so IronSourceAds.init runs
                // again only after a failed init.
                if (initialized.get()) {
                    return
                }

                val customAdapterAppIdConfig = CustomAdapter.getInstance().getCustomAdapterAppIdConfig() ?: return
                val ironSourceAppId = customAdapterAppIdConfig.ironSourceAppId
                if (ironSourceAppId.isNullOrEmpty()) {
                    TrackingManager.getInstance().track("ad_tracking_dev", "ps_custom_adapter", "ironsource", "no_app_id", "", "", "")
                    return
                }

                // The initialized flag is set before the init call returns and onInitFailed
                // clears it, so a later initialize() call tries again after a failed init.
                updatePrivacySettings()

                // set initialized flag to true
                initialized.set(true)

                // Initialize with Demand Only ad formats
                val legacyAdFormats = listOf(
                    IronSourceAds.AdFormat.BANNER,
                    IronSourceAds.AdFormat.INTERSTITIAL,
                    IronSourceAds.AdFormat.REWARDED
                )

                // Starts the SDK with the app id and the three legacy formats;
                // InitCallbackListener receives the outcome.
                IronSourceAds.init(
                    activity,
                    InitRequest.Builder(ironSourceAppId)
                        .withLegacyAdFormats(legacyAdFormats)
                        .build(),
                    InitCallbackListener()
                )

            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }

        /**
         * Sends the current consent status and a do_not_sell flag as the string "true" or "false".
         * Exceptions are only logged, so a load that calls this still goes ahead.
         */
        fun updatePrivacySettings() {
            try {
                IronSource.setConsent(CustomAdapter.getInstance().userConsentStatus)
                IronSource.setMetaData(
                    "do_not_sell",
                    if (CustomAdapter.getInstance().doNotSellStatus) "true" else "false"
                )
            } catch (e: Exception) {
                Logger2.d(TAG, "mediation log: max: customAdapter: external: IronSource: failed to update privacy settings: $e")
            }
        }

        /**
         * These callbacks log and track. A failed init clears the initialized flag.
         */
        private class InitCallbackListener : InitListener {
            /**
             * Success only logs and sends tracking, because the flag was already set before init.
             */
            override fun onInitSuccess() {
                Logger2.d(TAG, "mediation log: max: customAdapter: external: IronSource: init success")
                ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "ironsource", "success", "", "")
            }

            override fun onInitFailed(ironSourceError: IronSourceError) {
                Logger2.d(TAG, "mediation log: max: customAdapter: external: IronSource: init fail")
                initialized.set(false)
                ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "ironsource", "fail", "", "")
            }
        }
    }
}

/*
 * Bridges the Chartboost SDK to the mediation layer's banner, interstitial and rewarded adapter
 * interface. Each load method checks its mediation callback, that the SDK is started, that the
 * placement id is non-empty and that an activity exists; it then applies consent, builds the
 * Chartboost ad object with an inner listener and calls cache(). The listeners turn Chartboost
 * cache, show, click, impression, reward and dismiss events into calls on the
 * ExternalBannerAdapter, ExternalInterstitialAdapter or RewardedCustomAdapter singletons. Load
 * timestamps, the not-shown counter and the last creative id are shared by all formats of one
 * instance. Loads return false until the SDK has been started, as the companion's initialize does.
 */
package adapter.inmobi

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import app.adapter.config.PlacementInfo
import app.net2.AdUtils
import app.net2.DeviceInfo
import app.net2.Logger2
import app.rewarded.ExternalBannerAdapter
import app.rewarded.ExternalInterstitialAdapter
import app.rewarded.RewardedCustomAdapter
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.chartboost.sdk.events.StartError
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.GDPR
import `in`.mellavo.admon.util.tracking.TrackingManager
import mediation.customadapter.CustomAdapter

/**
 * adType is not read directly; its copy adFormatId is passed unchanged in every load-success and
 * load-failure callback of all three listeners.
 */
class ChartboostAdapter constructor(private val adType: Int) : AdNetworkAdapter {
    private val adFormatId = adType
    // Interstitial ad instance
    private var interstitialAd: Interstitial? = null

    // Rewarded ad instance
    private var rewardedAd: Rewarded? = null

    // Banner instance
    private var bannerAd: Banner? = null

    // impression extras (creative id) sent to callbacks
    private var impressionBundle: Bundle? = null

    /**
     * Set by setLoadRequestTime just before cache() and by setLoadSuccessTime on a successful
     * cache, both from AdUtils.currentTimestamp; the load callbacks report the request time, not
     * the success time.
     */
    private var loadRequestTime: Long = 0
    private var loadSuccessTime: Long = 0
    /**
     * Only incrementNotShownCount changes this, and only upward; nothing in this class resets it.
     */
    private var notShownCount = 0

    /**
     * Each callback starts as its singleton and is set to null by the matching destroy method;
     * after that, loads for that format return false and shows return without reporting, so a
     * destroyed format cannot be reloaded on this instance.
     */
    @Volatile
    private var bannerCallback: ExternalBannerAdapter? = ExternalBannerAdapter.getInstance()

    @Volatile
    private var interstitialCallback: ExternalInterstitialAdapter? = ExternalInterstitialAdapter.getInstance()

    @Volatile
    private var rewardedCallback: RewardedCustomAdapter? = RewardedCustomAdapter.getInstance()
    /**
     * Set by RewardedListener.onRewardEarned and consumed and cleared in
     * RewardedListener.onAdDismiss.
     */
    private var rewardEarned = false

    /**
     * The work is posted with runOnUiThread, so the banner is detached and the fields cleared some
     * time after this returns, not before; with no current activity the !! throws, the exception
     * is logged, and nothing is cleared.
     */
    override fun destroyBanner() {
        try {
            val activity = ActivityHolder.instance.activity
            activity!!.runOnUiThread {
                if (bannerAd != null) {
                    bannerAd!!.detach()
                }
                if (bannerAd != null) {
                    bannerAd!!.clearCache()
                }
                bannerAd = null
                bannerCallback = null
            }
        } catch (exception: Exception) { AdmonMediation.getInstance().admonConfig.logException(exception) }
    }

    /**
     * Runs on the caller's thread, unlike destroyBanner: the cached interstitial is cleared, then
     * both the ad and its callback are dropped.
     */
    override fun destroyInterstitial() {
        try {
            if (interstitialAd != null) {
                interstitialAd!!.clearCache()
            }
            interstitialAd = null
            interstitialCallback = null
        } catch (exception: Exception) { AdmonMediation.getInstance().admonConfig.logException(exception) }
    }

    override fun destroyRewarded() {
        try {
            if (rewardedAd != null) {
                rewardedAd!!.clearCache()
            }
            rewardedAd = null
            rewardedCallback = null
        } catch (exception: Exception) { AdmonMediation.getInstance().admonConfig.logException(exception) }
    }

    /**
     * Copies impressionBundle into a map and leaves out keys whose value is null; the only key
     * this class writes is "creative_id", so before any impression with a non-empty ad id the
     * result is empty.
     */
    override fun getExtraInfo(): Map<String, String> {
        if (impressionBundle != null) {
            return impressionBundle!!.keySet().mapNotNull { key ->
                impressionBundle!!.getString(key)?.let { key to it }
            }.toMap()
        }
        return emptyMap()
    }

    /**
     * Returns the Chartboost Banner as Any, or null before the first banner load or once
     * destroyBanner's UI task has run.
     */
    override fun getBannerView(): Any? {
        return bannerAd
    }

    override fun getLoadRequestTime() = loadRequestTime

    override fun getLoadSuccessTime() = loadSuccessTime

    override fun getNotShowCount() = notShownCount

    override fun incrementNotShownCount() {
        notShownCount ++
    }

    /**
     * A false result means nothing was requested and no listener event will follow; true means
     * cache() was called and the outcome arrives later through BannerListener.onAdLoaded.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        if (bannerCallback == null) {
            return false
        }
        if (!Chartboost.isSdkStarted()) {
            return false
        }

        if (placementInfo.placementId.isEmpty()) {
            return false
        }
        val activity = ActivityHolder.instance.activity ?: return false
        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external banner: " +
                "Chartboost: loading banner ad for placement: " + placementInfo.placementId
        )
        applyConsent(activity)
        // Tablets get the LEADERBOARD size and every other device the STANDARD size.
        val bannerType = if (DeviceInfo.isTablet()) {
            Banner.BannerSize.LEADERBOARD
        } else {
            Banner.BannerSize.STANDARD
        }
        bannerAd = Banner(activity, placementInfo.placementId, bannerType, BannerListener(), mediation)
        // The request time is stored before cache() so it is already set when onAdLoaded reads it
        // through getLoadRequestTime.
        setLoadRequestTime()
        bannerAd?.cache()
        return true
    }

    /**
     * Same checks as the banner load, but the activity is tested before the placement id; the
     * Interstitial constructor takes no activity, which is used here only for applyConsent.
     */
    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialCallback == null) {
            return false
        }
        if (!Chartboost.isSdkStarted()) {
            return false
        }
        val activity = ActivityHolder.instance.activity ?: return false
        if (placementInfo.placementId.isEmpty()) {
            return false
        }
        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: interstitial: " +
                "Chartboost: loading interstitial ad for placement: " + placementInfo.placementId
        )
        applyConsent(activity)
        // The shared companion Mediation descriptor is handed to every ad object this class
        // creates.
        interstitialAd = Interstitial(placementInfo.placementId, InterstitialListener(), mediation)
        setLoadRequestTime()
        interstitialAd?.cache()
        return true
    }

    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedCallback == null) {
            return false
        }
        if (!Chartboost.isSdkStarted()) {
            return false
        }
        if (placementInfo.placementId.isEmpty()) {
            return false
        }
        val activity = ActivityHolder.instance.activity ?: return false
        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external rewarded: " +
                "Chartboost: loading rewarded ad for placement: " + placementInfo.placementId
        )
        applyConsent(activity)
        rewardedAd = Rewarded(placementInfo.placementId, RewardedListener(), mediation)
        setLoadRequestTime()
        rewardedAd?.cache()
        return true
    }

    override fun sendBannerShowCall() {
        bannerAd?.show()
    }

    override fun setLoadRequestTime() {
        loadRequestTime = AdUtils.currentTimestamp
    }

    override fun setLoadSuccessTime() {
        loadSuccessTime = AdUtils.currentTimestamp
    }

    /**
     * Shows the interstitial from the most recent loadInterstitialAd. Failures go to
     * onInterstitialAdDisplayFailed: -5603 when the SDK is not started or no cached ad exists,
     * -5001 when there is no activity; a null callback means nothing is reported at all.
     */
    override fun showInterstitialAd(placementId: String) {
        if (interstitialCallback == null) {
            return
        }

        if (!Chartboost.isSdkStarted()) {
            interstitialCallback?.onInterstitialAdDisplayFailed(
                -5603
            )
            return
        }

        ActivityHolder.instance.activity ?: run {
            interstitialCallback?.onInterstitialAdDisplayFailed(
                -5001
            )
            return
        }
        // The ad is shown only when it exists and reports isCached(); a load that failed or has
        // not finished falls to the -5603 branch.
        if (interstitialAd != null && interstitialAd!!.isCached()) {
            interstitialAd?.show()
        } else {
            interstitialCallback?.onInterstitialAdDisplayFailed(
                -5603
            )
        }
    }

    /**
     * Mirrors showInterstitialAd for the rewarded format, with the same codes: -5603 for SDK not
     * started or nothing cached, -5001 for no activity.
     */
    override fun showRewardedAd(placementId: String) {
        if (rewardedCallback == null) {
            return
        }

        if (!Chartboost.isSdkStarted()) {
            rewardedCallback?.onRewardedAdDisplayFailed(
                -5603
            )
            return
        }

        ActivityHolder.instance.activity ?: run {
            rewardedCallback?.onRewardedAdDisplayFailed(
                -5001
            )
            return
        }
        if (rewardedAd != null && rewardedAd!!.isCached()) {
            rewardedAd?.show()
        } else {
            rewardedCallback?.onRewardedAdDisplayFailed(
                -5603
            )
        }
    }

    /**
     * Builds a category label from the cache error code and appends the numeric code and the
     * error's string form; INTERNET_UNAVAILABLE and NETWORK_FAILURE both give "NO_CONNECTION", so
     * an unfilled request reads "NO_FILL (<code>: <error>)". Codes not listed fall to
     * "UNSPECIFIED".
     */
    private fun describeError(error: CacheError): String = when (error.code) {
        CacheError.Code.INTERNET_UNAVAILABLE -> "NO_CONNECTION"
        CacheError.Code.NETWORK_FAILURE -> "NO_CONNECTION"
        CacheError.Code.NO_AD_FOUND -> "NO_FILL"
        CacheError.Code.INTERNAL -> "INTERNAL_ERROR"
        CacheError.Code.SESSION_NOT_STARTED -> "NOT_INITIALIZED"
        CacheError.Code.SERVER_ERROR -> "SERVER_ERROR"
        else -> "UNSPECIFIED"
    } + " (" + error.code.errorCode + ": " + error + ")"

    /**
     * Inner so it can read and write the outer fields; every event goes through
     * interstitialCallback with ?., so events arriving after destroyInterstitial are dropped.
     */
    private inner class InterstitialListener : InterstitialCallback {
        /**
         * A null cacheError marks success; both branches report the ad's location, the format id
         * and the request time, and any exception is logged instead of propagating into the SDK.
         */
        override fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?) {
            try {
                if (cacheError != null) {
                    interstitialCallback?.onInterstitialAdLoadFailed(
                        cacheEvent.ad.location,
                        adFormatId,
                        getLoadRequestTime(),
                        describeError(cacheError)
                    )
                } else {
                    // The success time is recorded before the loaded callback so that
                    // getLoadSuccessTime already holds it when the callback runs.
                    setLoadSuccessTime()
                    interstitialCallback?.onInterstitialAdLoaded(cacheEvent.ad.location, adFormatId, getLoadRequestTime())
                }
            } catch (exception: Exception) { AdmonMediation.getInstance().admonConfig.logException(exception) }
        }

        /**
         * Nothing is forwarded for a show request.
         */
        override fun onAdRequestedToShow(showEvent: ShowEvent) {

        }

        /**
         * Only failures are forwarded here, with Chartboost's numeric error code; a successful
         * display is reported from onImpressionRecorded instead.
         */
        override fun onAdShown(showEvent: ShowEvent, showError: ShowError?) {
            if (showError != null) {
                interstitialCallback?.onInterstitialAdDisplayFailed(
                    showError.code.errorCode
                )
            }
        }

        /**
         * Clicks that arrive with a ClickError are not reported.
         */
        override fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?) {
            if (clickError == null) {
                interstitialCallback?.onInterstitialAdClicked()
            }
        }

        /**
         * The bundle is replaced only when the ad id is non-empty; otherwise the previous creative
         * id stays, even one recorded by another format's listener, since the field is shared.
         * Null values become "" here, whereas getExtraInfo drops them; with no bundle, displayed
         * receives null.
         */
        override fun onImpressionRecorded(impressionEvent: ImpressionEvent) {
            if (!TextUtils.isEmpty(impressionEvent.adID)) {
                impressionBundle = Bundle(1)
                impressionBundle!!.putString("creative_id", impressionEvent.adID)
            }
            var bundle: Map<String, String>? = null
            if (impressionBundle != null) {
                bundle = impressionBundle!!.keySet().associateWith {
                    impressionBundle!!.getString(it) ?: ""
                }
            }
            interstitialCallback?.onInterstitialAdDisplayed(bundle)
        }

        /**
         * Every dismiss is reported as hidden; there is no separate close or completion event for
         * interstitials.
         */
        override fun onAdDismiss(dismissEvent: DismissEvent) {
            interstitialCallback?.onInterstitialAdHidden()
        }
    }

    /**
     * Same event flow as InterstitialListener, plus reward tracking through the outer rewardEarned
     * flag.
     */
    private inner class RewardedListener : RewardedCallback {
        override fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?) {
            try {
                if (cacheError != null) {
                    rewardedCallback?.onRewardedAdLoadFailed(
                        cacheEvent.ad.location,
                        adFormatId,
                        getLoadRequestTime(),
                        describeError(cacheError)
                    )
                } else {
                    setLoadSuccessTime()
                    rewardedCallback?.onRewardedAdLoaded(cacheEvent.ad.location, adFormatId, getLoadRequestTime())
                }
            } catch (exception: Exception) { AdmonMediation.getInstance().admonConfig.logException(exception) }
        }

        override fun onAdRequestedToShow(showEvent: ShowEvent) {

        }

        /**
         * Only show failures are forwarded; display success comes from onImpressionRecorded.
         */
        override fun onAdShown(showEvent: ShowEvent, showError: ShowError?) {
            if (showError != null) {
                rewardedCallback?.onRewardedAdDisplayFailed(
                    showError.code.errorCode
                )
            }
        }

        override fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?) {
            if (clickError == null) {
                rewardedCallback?.onRewardedAdClicked()
            }
        }

        /**
         * Same creative id handling as the interstitial listener: an empty ad id keeps the earlier
         * bundle, and null values map to "".
         */
        override fun onImpressionRecorded(impressionEvent: ImpressionEvent) {
            if (!TextUtils.isEmpty(impressionEvent.adID)) {
                impressionBundle = Bundle(1)
                impressionBundle!!.putString("creative_id", impressionEvent.adID)
            }
            var bundle: Map<String, String>? = null
            if (impressionBundle != null) {
                bundle = impressionBundle!!.keySet().associateWith {
                    impressionBundle!!.getString(it) ?: ""
                }
            }
            rewardedCallback?.onRewardedAdDisplayed(bundle)
        }

        override fun onAdDismiss(dismissEvent: DismissEvent) {
            // The reward is held until dismissal so that onUserRewarded always reaches the caller
            // before onRewardedAdHidden. It fires only if onRewardEarned arrived after the previous
            // dismiss and before this one.
            if (rewardEarned) {
                // The flag is cleared before onUserRewarded runs, so a later dismiss without a new
                // reward event does not reward again.
                rewardEarned = false
                rewardedCallback?.onUserRewarded()
            }
            rewardedCallback?.onRewardedAdHidden()
        }

        /**
         * Only the flag is set; nothing from rewardEvent is passed on, and the user is rewarded at
         * the next dismiss.
         */
        override fun onRewardEarned(rewardEvent: RewardEvent) {
            rewardEarned = true
        }
    }

    /**
     * Same load, click and failure mapping as the other listeners, but the banner has no dismiss
     * or reward handling.
     */
    private inner class BannerListener : BannerCallback {
        override fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?) {
            try {
                if (cacheError != null) {
                    bannerCallback?.onAdViewAdLoadFailed(
                        cacheEvent.ad.location,
                        adFormatId,
                        getLoadRequestTime(),
                        describeError(cacheError)
                    )
                } else {
                    setLoadSuccessTime()
                    bannerCallback?.onAdViewAdLoaded(cacheEvent.ad.location, adFormatId, getLoadRequestTime())
                }
            } catch (exception: Exception) { AdmonMediation.getInstance().admonConfig.logException(exception) }
        }

        override fun onAdRequestedToShow(showEvent: ShowEvent) {

        }

        override fun onAdShown(showEvent: ShowEvent, showError: ShowError?) {
            if (showError != null) {
                bannerCallback?.onAdViewAdDisplayFailed(showError.code.errorCode)
            }
        }

        override fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?) {
            if (clickError == null) {
                bannerCallback?.onAdViewAdClicked()
            }
        }

        /**
         * The creative id is stored, but onAdViewAdDisplayed carries no data, so banner callers
         * read it through getExtraInfo.
         */
        override fun onImpressionRecorded(impressionEvent: ImpressionEvent) {
            if (!TextUtils.isEmpty(impressionEvent.adID)) {
                impressionBundle = Bundle(1)
                impressionBundle!!.putString("creative_id", impressionEvent.adID)
            }
            bannerCallback?.onAdViewAdDisplayed()
        }
    }

    /**
     * Shared by all adapter instances: holds the Mediation descriptor, SDK start-up and consent
     * handling.
     */
    companion object {
        private val mediation: Mediation = Mediation("sampleCustomMediation", "1.0.0", "1.0.0")

        /**
         * Returns silently when there is no activity, the SDK is already started, the config or
         * app id is missing, or the id does not split into exactly two parts. For example,
         * "abc:def" gives app id "abc" and signature "def", while "abc" and "a:b:c" both return.
         * Only an empty part, as in ":def", is tracked as "no_app_id".
         */
        fun initialize() {
            try {
                val activity = ActivityHolder.instance.activity ?: return
                if (Chartboost.isSdkStarted()) {
                    return
                }
                val config = CustomAdapter.getInstance().customAdapterAppIdConfig ?: return
                val appIdsInfo = config.chartboostAppId ?: return
                // expected format is "appId:appSignature"
                val appIds = appIdsInfo.split(":")
                if (appIds.size != 2) {
                    return
                }
                val appId = appIds[0]
                val appSignature = appIds[1]
                if (appId.isEmpty() || appSignature.isEmpty()) {
                    TrackingManager.getInstance().track("ad_tracking_dev", "ps_custom_adapter", "chartboost", "no_app_id", "", "", "")
                    return
                }
                // Consent is applied before start-up so the SDK has the current GDPR and CCPA
                // values from its first request.
                applyConsent(activity)

                // Start-up is asynchronous; its result reaches onStartResult, and loads keep
                // returning false until isSdkStarted reports true.
                Chartboost.startWithAppId(
                    activity,
                    appId,
                    appSignature
                ) { startError ->
                    onStartResult(startError)
                }
            } catch (exception: Exception) { AdmonMediation.getInstance().admonConfig.logException(exception) }
        }

        /**
         * Only logs and tracks the outcome as "fail" or "success"; no retry is made here, so after
         * a failure initialize must be called again.
         */
        fun onStartResult(startError: StartError?) {
            if (startError != null) {
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: Chartboost: init fail: $startError")
                ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "chartboost", "fail", "", "")
            } else {
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: Chartboost: init success")
                ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "chartboost", "success", "", "")
            }
        }

        /**
         * Called before start-up and before every load, so each request carries the current
         * CustomAdapter flags: userConsentStatus true gives BEHAVIORAL and false NON_BEHAVIORAL,
         * while doNotSellStatus true gives OPT_OUT_SALE and false OPT_IN_SALE.
         */
        fun applyConsent(activity: Activity) {
            val gdprConsent = if (CustomAdapter.getInstance().userConsentStatus) {
                GDPR.GDPR_CONSENT.BEHAVIORAL
            } else {
                GDPR.GDPR_CONSENT.NON_BEHAVIORAL
            }
            Chartboost.addDataUseConsent(activity, GDPR(gdprConsent))
            val ccpaConsent = if (CustomAdapter.getInstance().doNotSellStatus) {
                CCPA.CCPA_CONSENT.OPT_OUT_SALE
            } else {
                CCPA.CCPA_CONSENT.OPT_IN_SALE
            }
            Chartboost.addDataUseConsent(activity, CCPA(ccpaConsent))
        }
    }

}

/*
 * Connects the InMobi SDK to the app's mediation layer for one slot, covering banner, interstitial
 * and rewarded formats. Each load method checks its listener, SDK initialization, a non-empty
 * placement ID and a current activity. It then builds an SDK ad object with extras and partner
 * consent, stamps the request time and calls load; true means a load was issued, not that an ad
 * arrived. SDK callbacks land on inner listener classes, which record the success time and
 * creative ID in state shared by all three formats and forward events to the listener singletons
 * held in volatile fields. The companion initializes the SDK from configured app ID, and that must
 * finish before any load can return true; each destroy method nulls its listener so later
 * callbacks stop at their null checks.
 */
package adapter.inmobi

import `in`.mellavo.admon.util.tracking.TrackingManager

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation as AdmonSdk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.LinearLayout

import app.adapter.config.PlacementInfo
import app.net2.AdUtils
import app.net2.DeviceInfo
import app.net2.Logger2
import app.rewarded.ExternalBannerAdapter
import app.rewarded.ExternalInterstitialAdapter
import app.rewarded.RewardedCustomAdapter

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

import mediation.customadapter.CustomAdapter

import org.json.JSONException
import org.json.JSONObject

import kotlin.math.roundToInt

/**
 * InMobi external adapter serving banner, interstitial and rewarded ads.
 */
class InMobiAdapter(private val slotId: Int) : AdNetworkAdapter {

    /**
     * Copy of the constructor slot number, passed back in every load success and load failure
     * callback so the mediation side can tell which slot answered.
     */
    private val slotIndex = slotId

    // ── SDK references ────────────────────────────────────────────────────────
    @Volatile private var banner: InMobiBanner? = null
    /**
     * Holds the interstitial from the most recent loadInterstitialAd call; each load replaces it,
     * and showInterstitialAd checks and shows only this instance.
     */
    private var interstitial: InMobiInterstitial? = null
    /**
     * Same SDK type as interstitial; what makes it rewarded is the RewardedListener attached when
     * it is built in loadRewardedAd.
     */
    private var rewardedAd: InMobiInterstitial? = null

    /**
     * Set only in the banner load-success callback, whereas banner is set as soon as a load
     * starts, so getBannerView returns null until a banner has actually loaded and again after
     * releaseBanner runs.
     */
    private var loadedBanner: InMobiBanner? = null

    // ── Per-request tracking state ────────────────────────────────────────────
    private var creativeInfo: Bundle? = null
    /**
     * One value for all three formats: every load call overwrites it, so any load callback reports
     * the time of the most recent request of any format.
     */
    private var requestTimestamp: Long = 0
    private var successTimestamp: Long = 0
    /**
     * Only ever grows through incrementNotShownCount; nothing in this class resets it.
     */
    private var notShownCount: Int = 0

    // ── Callback listeners ────────────────────────────────────────────────────
    @Volatile private var bannerListener: ExternalBannerAdapter? =
        ExternalBannerAdapter.instance

    /**
     * Like bannerListener, this starts as the shared singleton and is only ever set to null here
     * (by destroyInterstitial), so after a destroy every interstitial load returns false and every
     * callback returns at its null check for the rest of this adapter's life.
     */
    @Volatile private var interstitialListener: ExternalInterstitialAdapter? =
        ExternalInterstitialAdapter.instance

    /**
     * Cleared by destroyRewarded and never reassigned, which turns loadRewardedAd into a no-op
     * that returns false from then on.
     */
    @Volatile private var rewardedListener: RewardedCustomAdapter? =
        RewardedCustomAdapter.instance

    /**
     * A getter, so a fresh object reflecting the current consent status is built on every access,
     * once per load; if the put throws, the error is logged and the object is returned without the
     * key.
     */
    private val buildConsentJson: JSONObject
        get() {
            val obj = JSONObject()
            try {
                obj.put(
                    "partner_gdpr_consent_available",
                    CustomAdapter.instance.getUserConsentStatus()
                )
            } catch (e: JSONException) {
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external inmobi: " +
                        "failed to create consent JSON object: $e"
                )
            }
            return obj
        }

    /**
     * Rebuilt on every access: it sets tp to a fixed value and coppa to "1" for an age-restricted
     * user or "0" otherwise, and also has a side effect, described below.
     */
    private val buildExtras: Map<String, String>
        get() {
            val extra = mutableMapOf<String, String>()
            extra["tp"] = "c_applovincustom"
            val isAgeRestricted = CustomAdapter.instance.getIsAgeRestrictedUserStatus()
            extra["coppa"] = if (isAgeRestricted) "1" else "0"
            val doNotSell = CustomAdapter.instance.getDoNotSellStatus()
            // Each time extras are built for a load, the do-not-sell flag is pushed into the SDK's
            // compliance settings, so the SDK sees the current status before each request.
            InMobiPrivacyCompliance.setDoNotSell(doNotSell)
            return extra
        }

    /**
     * Groups SDK status codes into a small set of names and appends the raw ordinal and message;
     * for example NO_FILL with a null message becomes "NO_FILL (<ordinal>: )". Only the banner
     * failure path uses it; the interstitial and rewarded paths pass the raw message instead.
     */
    private fun mapErrorCode(status: InMobiAdRequestStatus): String {
        val code: String = when (status.statusCode) {
            InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE -> "NO_CONNECTION"
            InMobiAdRequestStatus.StatusCode.NO_FILL            -> "NO_FILL"
            InMobiAdRequestStatus.StatusCode.SERVER_ERROR       -> "SERVER_ERROR"
            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID    -> "BAD_REQUEST"
            InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT  -> "TIMEOUT"
            // These five load-state statuses collapse into one name, so the ordinal in the suffix
            // is the only way to tell them apart.
            InMobiAdRequestStatus.StatusCode.AD_ACTIVE,
            InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST,
            InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD,
            InMobiAdRequestStatus.StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
            InMobiAdRequestStatus.StatusCode.REQUEST_PENDING    -> "INVALID_LOAD_STATE"
            // A status saying the ad is no longer available is reported as expiry.
            InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE -> "AD_EXPIRED"
            InMobiAdRequestStatus.StatusCode.MONETIZATION_DISABLED,
            InMobiAdRequestStatus.StatusCode.CONFIGURATION_ERROR -> "INVALID_CONFIGURATION"
            // Assorted runtime and environment statuses all fall into the INTERNAL_ERROR bucket.
            InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR,
            InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED,
            InMobiAdRequestStatus.StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING,
            InMobiAdRequestStatus.StatusCode.CALLED_FROM_WRONG_THREAD,
            InMobiAdRequestStatus.StatusCode.LOW_MEMORY,
            InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES,
            InMobiAdRequestStatus.StatusCode.INVALID_RESPONSE_IN_LOAD -> "INTERNAL_ERROR"
            // Any status not listed above, including enum values this code does not name, falls
            // through to UNSPECIFIED.
            InMobiAdRequestStatus.StatusCode.NO_ERROR           -> "NO_ERROR"
            else                                                -> "UNSPECIFIED"
        }
        // The ordinal follows the declaration order of the SDK enum, so it identifies the exact
        // status only for the SDK build in use.
        return "$code (${status.statusCode.ordinal}: ${status.message ?: ""})"
    }

    // ── Companion ─────────────────────────────────────────────────────────────
    companion object {

        /**
         * Log tag shared by every message in this class.
         */
        private const val TAG = "customAdapter: "

        /**
         * Expects to run on the UI thread; initialize posts it there. Consent is captured once at
         * init time, separately from the per-load consent set before each request.
         */
        fun initSdk(activity: Activity, appId: String) {
            InMobiSdk.init(activity, appId, buildInitConsentJson(), SdkInitListener())
        }

        /**
         * Same consent payload as the instance getter, made available without an adapter instance
         * so it can be used during SDK init.
         */
        fun buildInitConsentJson(): JSONObject {
            val consentJSON = JSONObject()
            try {
                consentJSON.put("partner_gdpr_consent_available", CustomAdapter.instance.getUserConsentStatus())
            } catch (ex: JSONException) {
                Logger2.d(TAG, "mediation log: max: customAdapter: external inmobi: failed to create consent JSON object: $ex")
            }
            return consentJSON
        }

        /**
         * Steps run in order: need a current activity, skip if the SDK is already initialized,
         * need an app ID config, need a non-empty app ID. Any exception is logged and not
         * rethrown, so callers never see a failure here.
         */
        fun initialize() {
            try {
                val activity = ActivityHolder.instance.activity ?: run {
                    Logger2.d(TAG, "mediation log: max: customAdapter: external inmobi: init failed - no activity")
                    return
                }
                // Once the SDK reports itself initialized, later calls return here and do nothing.
                if (InMobiSdk.isSDKInitialized()) return
                // A missing config returns silently, with no tracking event, unlike the missing
                // app ID case below.
                val customAdapterAppIdConfig=CustomAdapter.instance.getCustomAdapterAppIdConfig()?:return

                val appId = customAdapterAppIdConfig.inMobiAppId
                if (appId.isNullOrEmpty()) {
                    // Records a tracking event so a missing app ID shows up in analytics rather
                    // than only in logs.
                    TrackingManager.instance.track("ad_tracking_dev", "ps_custom_adapter", "inmobi", "no_app_id", "", "", "")
                    return
                }
                // Init runs later on the UI thread, after initialize has returned, so
                // isSDKInitialized can still be false right after this call and loads made before
                // completion return false.
                activity.runOnUiThread { initSdk(activity, appId) }
            } catch (e: Exception) {
                AdmonSdk.instance.admonConfig.logException(e)
            }
        }

        /**
         * Reports the init outcome to logs and tracking only; it neither retries nor notifies
         * adapters, which find out through isSDKInitialized at their next load.
         */
        private class SdkInitListener : SdkInitializationListener {
            override fun onInitializationComplete(error: Error?) {
                if (error == null) {
                    Logger2.d(TAG, "mediation log: max: customAdapter: external inmobi: init success: ${InMobiSdk.isSDKInitialized()}")
                    ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "inmobi", "success", "", "")
                } else {
                    Logger2.d(TAG, "mediation log: max: customAdapter: external inmobi: init failed: ${error.message}")
                    ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "inmobi", "fail", "", "")
                }
            }
        }

        /**
         * Destroys the captured banner and the last loaded banner, then clears both fields on the
         * given adapter. It is called from destroyBanner through the main looper, so it runs on
         * the main thread after destroyBanner has returned.
         */
        private fun releaseBanner(banner: InMobiBanner, adapter: InMobiAdapter) {
            banner.destroy()
            adapter.banner = null
            adapter.loadedBanner?.destroy()
            adapter.loadedBanner = null
        }
    }

    // ── AdNetworkAdapter contract ─────────────────────────────────────────────

    override fun setLoadRequestTime() {
        // Request time comes from AdUtils and is read back by every load callback.
        requestTimestamp = AdUtils.getCurrentTimestamp()
    }

    /**
     * Set by whichever format's load succeeds last.
     */
    override fun setLoadSuccessTime() {
        successTimestamp = AdUtils.getCurrentTimestamp()
    }

    override fun getLoadRequestTime(): Long = requestTimestamp

    override fun getLoadSuccessTime(): Long = successTimestamp

    override fun incrementNotShownCount() { notShownCount++ }

    override fun getNotShowCount(): Int = notShownCount

    /**
     * Delegates to the interface default, with no network-specific adjustment.
     */
    override fun getActualShownCpm(cpmValue: Int): Double =
        super.getActualShownCpm(cpmValue)

    /**
     * Turns creativeInfo into a map, or an empty map if no load has yet produced a creative ID.
     * creativeInfo holds at most one key and is only replaced when a later load returns a
     * non-empty ID, so an older ID stays after a load that returns none.
     */
    override fun getExtraInfo(): Map<String, String> {
        return creativeInfo?.let { bundle ->
            bundle.keySet().associateWith { key -> bundle.get(key) as String }
        } ?: emptyMap()
    }

    /**
     * Delegates to the interface default.
     */
    override fun sendBannerShowCall() =
        super.sendBannerShowCall()


    // ── Banner ────────────────────────────────────────────────────────────────

    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        // Any failed precondition returns false before an SDK object is created; the actual result
        // arrives later through BannerListener.
        if (bannerListener == null) return false
        if (!InMobiSdk.isSDKInitialized()) return false
        val placementId: String = placementInfo.placementId
        if (placementId.isEmpty()) return false
        Logger2.d(
            TAG,
            "mediation log: max: customAdapter: external banner: inmobi: loading banner ad for placement: $placementId"
        )
        val activity = ActivityHolder.instance.activity ?: return false

        // A fresh BannerListener per load means its loadSucceeded and impressed flags start false
        // for each banner. Auto-refresh is off, so a new banner needs a new call to this method.
        banner = InMobiBanner(activity, placementId.toLong()).apply {
            setExtras(buildExtras)
            setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
            setEnableAutoRefresh(false)
            setListener(BannerListener())
        }

        // Consent is set globally on the SDK just before each request, not per ad object.
        InMobiSdk.setPartnerGDPRConsent(buildConsentJson)

        // Only the density from these metrics is used, to turn dp sizes into pixels.
        val displayMetrics = DisplayMetrics()
        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Tablets get 728x90 dp and phones 320x50 dp. For example, at density 2.75 a phone banner
        // is 320*2.75=880 by 50*2.75=137.5, which roundToInt makes 880x138 px.
        val (wDp, hDp) = if (DeviceInfo.isTablet()) 728 to 90 else 320 to 50
        // Stamped before load so the time is in place before any callback can read it.
        setLoadRequestTime()
        banner?.layoutParams = LinearLayout.LayoutParams(
            (wDp * displayMetrics.density).roundToInt(),
            (hDp * displayMetrics.density).roundToInt()
        )
        banner?.load()
        return true
    }

    /**
     * Two flags handle the SDK delivering load success and impression in either order, so that
     * display is reported once and only after both events. If impression comes first, the
     * load-success handler reports display; if load success comes first, the impression handler
     * does.
     */
    private inner class BannerListener : BannerAdEventListener() {
        private var loadSucceeded = false
        private var impressed = false

        override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, metaInfo: AdMetaInfo) {
            try {
                // Once destroyBanner has nulled the listener, a late success is logged and
                // dropped.
                bannerListener ?: run {
                    Logger2.d(TAG, "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadSuccess: bannerAdListener is null")
                    return
                }
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadSucceeded: ${inMobiBanner.placementId}"
                )
                setLoadSuccessTime()
                // The placement ID as a string is what the mediation side receives as the ad
                // identifier.
                val extra = inMobiBanner.placementId.toString()
                // creativeInfo is only overwritten when the SDK supplies a non-empty creative ID.
                if (!TextUtils.isEmpty(metaInfo.creativeID)) {
                    creativeInfo = Bundle(1).apply { putString("creative_id", metaInfo.creativeID) }
                }
                bannerListener?.onAdViewAdLoaded(extra, slotIndex, getLoadRequestTime())
                loadedBanner = inMobiBanner

                // Covers the case where the impression arrived before this load success.
                if (impressed) {
                    bannerListener?.onAdViewAdDisplayed()
                }
                // Set last: if anything above throws, the flag stays false and a later impression
                // will not report display.
                loadSucceeded = true
            } catch (e: Exception) {
                AdmonSdk.instance.admonConfig.logException(
                    Exception("mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadSucceeded: error: $e")
                )
            }
        }

        override fun onAdLoadFailed(inMobiBanner: InMobiBanner, inMobiAdRequestStatus: InMobiAdRequestStatus) {
            try {
                bannerListener ?: run {
                    Logger2.d(TAG, "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadFailed: bannerAdListener is null")
                    return
                }
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external banner: inmobi: banner onAdLoadFailed: ${inMobiBanner.placementId} ${inMobiAdRequestStatus.message}"
                )
                // Banner failures carry the mapped name plus ordinal and message as the error
                // code.
                val errorCode = mapErrorCode(inMobiAdRequestStatus)
                bannerListener?.onAdViewAdLoadFailed(inMobiBanner.placementId.toString(), slotIndex, getLoadRequestTime(), errorCode)
            } catch (e: Exception) {
                AdmonSdk.instance.admonConfig.logException(
                    Exception("mediation log: max: customAdapter: External: inmobi: banner: onAdFailedToLoad: error: $e")
                )
            }
        }

        /**
         * Only logs; banner display is reported from onAdImpression rather than here.
         */
        override fun onAdDisplayed(inMobiBanner: InMobiBanner) {
            bannerListener ?: run {
                Logger2.d(TAG, "mediation log: max: customAdapter: external banner: inmobi: banner onAdDisplayed: bannerAdListener is null")
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external banner: inmobi: banner onAdDisplayed: ${inMobiBanner.placementId}"
            )
        }

        /**
         * Only logs; dismissal is not forwarded for banners.
         */
        override fun onAdDismissed(inMobiBanner: InMobiBanner) {
            bannerListener ?: run {
                Logger2.d(TAG, "mediation log: max: customAdapter: external banner: inmobi: banner onAdDismissed: bannerAdListener is null")
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external banner: inmobi: banner onAdDismissed: ${inMobiBanner.placementId}"
            )
        }

        override fun onAdImpression(inMobiBanner: InMobiBanner) {
            bannerListener ?: run {
                Logger2.d(TAG, "mediation log: max: customAdapter: external banner: inmobi: banner onAdImpression: bannerAdListener is null")
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external banner: inmobi: banner onAdImpression: ${inMobiBanner.placementId}"
            )
            // Reports display here only when load success came first; otherwise the load-success
            // handler will do it.
            if (loadSucceeded) {
                bannerListener?.onAdViewAdDisplayed()
            }
            // Recorded so that a later load success knows the impression has already happened.
            impressed = true
        }

        override fun onAdClicked(inMobiBanner: InMobiBanner, map: Map<Any, Any>) {
            bannerListener ?: run {
                Logger2.d(TAG, "mediation log: max: customAdapter: external banner: inmobi: banner onAdClicked: bannerAdListener is null")
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external banner: inmobi: banner onAdClicked: ${inMobiBanner.placementId}"
            )
            // Clicks go straight through, with no dependence on load or impression order.
            bannerListener?.onAdViewAdClicked()
        }
    }

    /**
     * Exceptions thrown while posting are logged here; the release itself runs later on the main
     * thread, outside this try.
     */
    override fun destroyBanner() {
        try {
            // The current banner is captured before the release is posted to the UI thread, so the
            // release acts on that instance even if banner is reassigned in the meantime.
            // bannerListener is cleared right away so banner callbacks that arrive later hit the
            // null checks and stop.
            banner?.let { b -> Handler(Looper.getMainLooper()).post { releaseBanner(b, this) } }
            bannerListener = null
        } catch (e: Exception) {
            AdmonSdk.instance.admonConfig.logException(e)
        }
    }

    /**
     * Returns the loaded banner as an untyped view, or null before a load succeeds or after a
     * release.
     */
    override fun getBannerView(): Any? = loadedBanner

    // ── Interstitial ──────────────────────────────────────────────────────────

    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        // Same preconditions as the banner load; false means no SDK object was created and no
        // callback will follow.
        if (interstitialListener == null) return false
        if (!InMobiSdk.isSDKInitialized()) return false
        val placementId = placementInfo.placementId
        if (placementId.isEmpty()) return false
        Logger2.d(
            TAG,
            "mediation log: max: customAdapter: external interstitial: inmobi: loading interstitial ad for placement: $placementId"
        )
        val activity = ActivityHolder.instance.activity ?: return false

        // Each call builds a new SDK object and listener, and the listener keeps the placement ID
        // string for its callbacks.
        interstitial = InMobiInterstitial(activity, placementId.toLong(), InterstitialListener(placementId))
        interstitial?.setExtras(buildExtras)

        // Consent is set on the SDK after the ad object is built but before load is called.
        InMobiSdk.setPartnerGDPRConsent(buildConsentJson)
        setLoadRequestTime()
        interstitial?.load()
        return true
    }

    /**
     * Callbacks report the placement ID captured at load time rather than reading it from the SDK
     * object.
     */
    private inner class InterstitialListener(private val placementId: String) : InterstitialAdEventListener() {

        override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, metaInfo: AdMetaInfo) {
            try {
                interstitialListener ?: run {
                    Logger2.d(
                        TAG,
                        "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadSucceeded: interstitialAdListener is null"
                    )
                    return
                }
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadSucceeded: $placementId"
                )
                // Shares successTimestamp and creativeInfo with the other formats, so the last
                // format to load successfully wins.
                setLoadSuccessTime()
                if (!TextUtils.isEmpty(metaInfo.creativeID)) {
                    creativeInfo = Bundle(1).apply { putString("creative_id", metaInfo.creativeID) }
                }
                interstitialListener?.onInterstitialAdLoaded(placementId, slotIndex, getLoadRequestTime())
            } catch (e: Exception) {
                AdmonSdk.instance.admonConfig.logException(
                    Exception("mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadSucceeded: error: $e")
                )
            }
        }

        override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
            try {
                interstitialListener ?: run {
                    Logger2.d(
                        TAG,
                        "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadFailed: interstitialAdListener is null"
                    )
                    return
                }
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdLoadFailed: $placementId ${inMobiAdRequestStatus.message}"
                )
                // The raw SDK message, or an empty string if there is none, is passed on instead
                // of a mapped code.
                interstitialListener?.onInterstitialAdLoadFailed(placementId, slotIndex, getLoadRequestTime(), inMobiAdRequestStatus.message ?: "")
            } catch (e: Exception) {
                AdmonSdk.instance.admonConfig.logException(
                    Exception("mediation log: max: customAdapter: External: inmobi: interstitial: onAdFailedToLoad: error: $e")
                )
            }
        }

        override fun onAdDisplayFailed(ad: InMobiInterstitial) {
            interstitialListener ?: run {
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDisplayFailed: interstitialAdListener is null"
                )
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDisplayFailed: $placementId"
            )
            // The callback carries no status, so a fixed code is always reported.
            interstitialListener?.onInterstitialAdDisplayFailed(-5999)
        }

        /**
         * No listener check and no forwarding; display is reported from onAdImpression instead.
         */
        override fun onAdDisplayed(ad: InMobiInterstitial, metaInfo: AdMetaInfo) {
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDisplayed: $placementId"
            )
        }

        override fun onAdDismissed(ad: InMobiInterstitial) {
            interstitialListener ?: run {
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDismissed: interstitialAdListener is null"
                )
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdDismissed: $placementId"
            )
            // Dismissal maps straight to the hidden event.
            interstitialListener?.onInterstitialAdHidden()
        }

        override fun onAdClicked(ad: InMobiInterstitial, map: Map<Any, Any>) {
            interstitialListener ?: run {
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdClicked: interstitialAdListener is null"
                )
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdClicked: $placementId"
            )
            interstitialListener?.onInterstitialAdClicked()
        }

        override fun onAdImpression(inMobiInterstitial: InMobiInterstitial) {
            interstitialListener ?: run {
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdImpression: interstitialAdListener is null"
                )
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external interstitial: inmobi: interstitial onAdImpression: $placementId"
            )
            // Extras come from the shared creativeInfo, which may hold the ID from another
            // format's more recent load; with no creative ID yet, null is passed rather than an
            // empty map.
            val bundle = creativeInfo
            val extras = bundle?.keySet()
                ?.associateWith { key -> bundle.getString(key) ?: "" }
            interstitialListener?.onInterstitialAdDisplayed(extras)
        }
    }

    /**
     * Checks run in order: listener, SDK init, a loaded object, then readiness. The same code
     * -5603 covers both not initialized and not ready, while -5001 means nothing was ever loaded;
     * placementId is only logged, and the instance shown is always the last one loaded.
     */
    override fun showInterstitialAd(placementId: String) {
        if (interstitialListener == null) return
        if (!InMobiSdk.isSDKInitialized()) {
            interstitialListener?.onInterstitialAdDisplayFailed(-5603)
            return
        }
        if (interstitial == null) {
            interstitialListener?.onInterstitialAdDisplayFailed(-5001)
            return
        }
        Logger2.d(
            TAG,
            "mediation log: max: customAdapter: external interstitial: inmobi: showing interstitial ad for placement: $placementId"
        )
        if (interstitial?.isReady() == true) {
            interstitial?.show()
        } else {
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external interstitial: inmobi: interstitial ad not ready to show for placement: $placementId"
            )
            interstitialListener?.onInterstitialAdDisplayFailed(-5603)
        }
    }

    /**
     * Drops the references only; after this, loadInterstitialAd returns false, and callbacks from
     * an ad already in flight stop at their null checks.
     */
    override fun destroyInterstitial() {
        interstitial = null
        interstitialListener = null
    }

    // ── Rewarded ──────────────────────────────────────────────────────────────

    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        // The activity check comes before the log here, so an absent activity produces no loading
        // message.
        if (rewardedListener == null) return false
        if (!InMobiSdk.isSDKInitialized()) return false
        val placementId = placementInfo.placementId
        if (placementId.isEmpty()) return false
        val activity = ActivityHolder.instance.activity ?: return false
        Logger2.d(
            TAG,
            "mediation log: max: customAdapter: external rewarded: inmobi: loading rewarded ad for placement: $placementId"
        )

        // As with interstitials, each load replaces rewardedAd with a new object and a new
        // RewardedListener, so the reward flag starts false for every load.
        rewardedAd = InMobiInterstitial(activity, placementId.toLong(), RewardedListener(placementId))
        rewardedAd?.setExtras(buildExtras)

        InMobiSdk.setPartnerGDPRConsent(buildConsentJson)
        setLoadRequestTime()
        rewardedAd?.load()
        return true
    }

    /**
     * rewardGranted lives per listener, and so per load; it records an unlock until dismissal,
     * when the reward is actually reported.
     */
    private inner class RewardedListener(private val placementId: String) : InterstitialAdEventListener() {
        private var rewardGranted = false

        override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, metaInfo: AdMetaInfo) {
            try {
                rewardedListener ?: run {
                    Logger2.d(
                        TAG,
                        "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadSucceeded: rewardedAdListener is null"
                    )
                    return
                }
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadSucceeded: $placementId"
                )
                // Success time and creative ID go into the same shared fields the other formats
                // use.
                setLoadSuccessTime()
                if (!TextUtils.isEmpty(metaInfo.creativeID)) {
                    creativeInfo = Bundle(1).apply { putString("creative_id", metaInfo.creativeID) }
                }
                rewardedListener?.onRewardedAdLoaded(placementId, slotIndex, getLoadRequestTime())
            } catch (e: Exception) {
                AdmonSdk.instance.admonConfig.logException(
                    Exception("mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadSucceeded: error: $e")
                )
            }
        }

        override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
            try {
                rewardedListener ?: run {
                    Logger2.d(
                        TAG,
                        "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdLoadFailed: rewardedAdListener is null"
                    )
                    return
                }
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external interstitial: inmobi: rewarded onAdLoadFailed: $placementId ${inMobiAdRequestStatus.message}"
                )
                // Like interstitials, the raw message or an empty string is sent rather than the
                // mapped code.
                rewardedListener?.onRewardedAdLoadFailed(placementId, slotIndex, getLoadRequestTime(), inMobiAdRequestStatus.message ?: "")
            } catch (e: Exception) {
                AdmonSdk.instance.admonConfig.logException(
                    Exception("mediation log: max: customAdapter: External: inmobi: rewarded: onAdFailedToLoad: error: $e")
                )
            }
        }

        override fun onAdDisplayFailed(ad: InMobiInterstitial) {
            rewardedListener ?: run {
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDisplayFailed: rewardedAdListener is null"
                )
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDisplayFailed: $placementId"
            )
            // A fixed code, as in the interstitial listener, because the callback carries no
            // status.
            rewardedListener?.onRewardedAdDisplayFailed(-5999)
        }

        /**
         * Only logs; rewarded display is reported from onAdImpression.
         */
        override fun onAdDisplayed(ad: InMobiInterstitial, metaInfo: AdMetaInfo) {
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDisplayed: $placementId"
            )
        }

        /**
         * On every dismissal the order is video completed, then the reward only if unlocked
         * earlier, then hidden. For example, a user who closes before rewards unlock gets
         * completed and hidden, but no reward.
         */
        override fun onAdDismissed(ad: InMobiInterstitial) {
            rewardedListener ?: run {
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDismissed: rewardedListener is null"
                )
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdDismissed: $placementId"
            )
            rewardedListener?.onRewardedAdVideoCompleted()
            if (rewardGranted) rewardedListener?.onUserRewarded()
            rewardedListener?.onRewardedAdHidden()
        }

        override fun onAdClicked(ad: InMobiInterstitial, map: Map<Any, Any>) {
            rewardedListener ?: run {
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdClicked: rewardedAdListener is null"
                )
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdClicked: $placementId"
            )
            rewardedListener?.onRewardedAdClicked()
        }

        override fun onAdImpression(inMobiInterstitial: InMobiInterstitial) {
            rewardedListener ?: run {
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdImpression: rewardedAdListener is null"
                )
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onAdImpression: $placementId"
            )
            // Built the same way as for interstitials: null when no creative ID has been seen,
            // otherwise a one-entry map from the shared creativeInfo.
            val bundle = creativeInfo
            val extras = bundle?.keySet()
                ?.associateWith { key -> bundle.getString(key) ?: "" }
            rewardedListener?.onRewardedAdDisplayed(extras)
        }

        /**
         * Only sets the flag, ignoring the SDK's reward map; the reward is passed on later, in
         * onAdDismissed.
         */
        override fun onRewardsUnlocked(ad: InMobiInterstitial, map: Map<Any, Any>) {
            rewardedListener ?: run {
                Logger2.d(
                    TAG,
                    "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onRewardsUnlocked: rewardedAdListener is null"
                )
                return
            }
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external rewarded: inmobi: rewarded onRewardsUnlocked: $placementId"
            )
            rewardGranted = true
        }
    }

    /**
     * Mirrors showInterstitialAd: -5603 for both not initialized and not ready, -5001 when nothing
     * has been loaded, and placementId used only for logging.
     */
    override fun showRewardedAd(placementId: String) {
        if (rewardedListener == null) return
        if (!InMobiSdk.isSDKInitialized()) {
            rewardedListener?.onRewardedAdDisplayFailed(-5603)
            return
        }
        if (rewardedAd == null) {
            rewardedListener?.onRewardedAdDisplayFailed(-5001)
            return
        }
        Logger2.d(
            TAG,
            "mediation log: max: customAdapter: external rewarded: inmobi: showing rewarded ad for placement: $placementId"
        )
        if (rewardedAd?.isReady() == true) {
            rewardedAd?.show()
        } else {
            Logger2.d(
                TAG,
                "mediation log: max: customAdapter: external rewarded: inmobi: rewarded ad not ready to show for placement: $placementId"
            )
            rewardedListener?.onRewardedAdDisplayFailed(-5603)
        }
    }

    /**
     * Clears the ad and its listener; later rewarded loads return false, and callbacks still in
     * flight stop at their null checks.
     */
    override fun destroyRewarded() {
        rewardedAd = null
        rewardedListener = null
    }
}

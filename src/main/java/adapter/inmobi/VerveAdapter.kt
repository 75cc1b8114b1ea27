/*
 * Connects the HyBid SDK to the mediation layer's banner, interstitial and rewarded callbacks.
 * Each load method first checks four things: the format's callback is set, the SDK is initialized,
 * the placement id is non-empty and an activity is available. It then syncs consent, stamps the
 * request time and starts an SDK load. That load's listener passes results back to the matching
 * callback along with the format id and request time. Show methods check readiness and report
 * display failures with numeric codes. Destroy methods release the SDK object and null the
 * callback, so later SDK events reach nobody. The companion object starts HyBid from the
 * configured app id when it is not already initialized.
 */
package adapter.inmobi

import admon.mediation.AdmonMediation
import admon.mediation.ActivityHolder
import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.View
import app.adapter.config.PlacementInfo
import app.net2.AdUtils
import app.net2.DeviceInfo
import app.net2.Logger2
import app.rewarded.ExternalBannerAdapter
import app.rewarded.ExternalInterstitialAdapter
import app.rewarded.RewardedCustomAdapter
import `in`.mellavo.admon.util.tracking.TrackingManager
import mediation.customadapter.CustomAdapter
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd
import net.pubnative.lite.sdk.models.AdSize
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd
import net.pubnative.lite.sdk.views.HyBidAdView
import java.util.Locale
import kotlin.jvm.Volatile

/**
 * Verve (HyBid) specific external adapter
 * Handles external Verve SDK integration
 */
class VerveAdapter(private val formatId: Int) : AdNetworkAdapter {

    /**
     * Sent as the format id with every load success and failure that the listeners report.
     */
    private val mediationFormatId: Int = formatId

    // Banner
    private var bannerView: HyBidAdView? = null

    // Interstitial
    private var interstitialAd: HyBidInterstitialAd? = null

    // Rewarded
    private var rewardedAd: HyBidRewardedAd? = null

    // Banner view exposed once loaded
    private var loadedBannerView: View? = null

    /**
     * One instance shares this timestamp across all three formats. It holds the most recent load
     * request, and the listeners send it back with each load result.
     */
    private var loadRequestTime: Long = 0L
    /**
     * Set only when a load succeeds. Nothing in this class reads it except its getter.
     */
    private var loadSuccessTime: Long = 0L
    /**
     * Changed only through incrementNotShownCount, and nothing in this class resets it.
     */
    private var notShownCount: Int = 0

    /**
     * The volatile callback fields make the null written by a destroy method visible to whatever
     * thread runs the SDK listeners. Nothing in this class sets a callback again after destroy.
     */
    @Volatile
    private var bannerCallback: ExternalBannerAdapter? = ExternalBannerAdapter.getInstance()
    @Volatile
    private var interstitialCallback: ExternalInterstitialAdapter? = ExternalInterstitialAdapter.getInstance()
    @Volatile
    private var rewardedCallback: RewardedCustomAdapter? = RewardedCustomAdapter.getInstance()

    /**
     * Set only by onReward, read and cleared when the ad closes, so a reward is reported only if
     * the SDK signalled one during playback.
     */
    private var rewardGranted = false

    // --- BANNER ---

    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        // Returning false tells the caller that no request was started. Once destroyBanner has
        // nulled the callback, this instance can never load a banner again.
        if (bannerCallback == null) return false

        if (!HyBid.isInitialized()) return false

        if (placementInfo.placementId.isEmpty()) return false

        // The activity is required because HyBidAdView is constructed with it.
        val activeActivity = ActivityHolder.getInstance().activity ?: return false

        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: banner: verve: loading banner ad for placement: ${placementInfo.placementId}")

        // Consent is synced before every load, so a changed consent status applies to the next
        // request.
        applyConsentSettings(getAppContext(activeActivity))

        setLoadRequestTime()

        // On a tablet the 728x90 size is requested; on any other device, 320x50.
        val adSize = if (DeviceInfo.isTablet()) AdSize.SIZE_728x90 else AdSize.SIZE_320x50
        // The view is kept in bannerView at once but only published through loadedBannerView in
        // onAdLoaded. Until a load succeeds, getBannerView returns null.
        bannerView = HyBidAdView(activeActivity, adSize).apply {
            load(placementInfo.placementId, BannerListener())
        }
        // True only means the request was started; the outcome arrives through BannerListener.
        return true
    }

    override fun getBannerView(): Any? = loadedBannerView

    /**
     * Adds nothing beyond the interface's default behaviour.
     */
    override fun sendBannerShowCall() {
        super.sendBannerShowCall()
    }

    // --- INTERSTITIAL ---

    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialCallback == null) return false

        if (!HyBid.isInitialized()) return false

        val activeActivity = ActivityHolder.getInstance().activity ?: return false

        // Unlike banner and rewarded, the activity is checked before the placement id here. Both
        // checks return false, so the caller sees the same result either way.
        if (placementInfo.placementId.isEmpty()) return false

        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: interstitial: verve: loading interstitial ad for placement: ${placementInfo.placementId}")

        applyConsentSettings(getAppContext(activeActivity))

        setLoadRequestTime()

        // The listener is given to the constructor, and load() starts the request whose outcome
        // InterstitialListener reports.
        interstitialAd = HyBidInterstitialAd(activeActivity, placementInfo.placementId, InterstitialListener()).apply {
            load()
        }
        return true
    }

    override fun showInterstitialAd(placementId: String) {
        // Show methods return nothing. Every failure after the callback check is reported through
        // onInterstitialAdDisplayFailed with a code: -5603 for an uninitialized SDK or an ad that
        // is not ready, and -5001 for a missing activity.
        if (interstitialCallback == null) return

        if (!HyBid.isInitialized()) {
            interstitialCallback?.onInterstitialAdDisplayFailed(-5603)
            return
        }

        val activeActivity = ActivityHolder.getInstance().activity
        if (activeActivity == null) {
            interstitialCallback?.onInterstitialAdDisplayFailed(-5001)
            return
        }

        // An ad that was never loaded, has been destroyed, or is not yet ready takes the else
        // branch.
        if (null != interstitialAd && interstitialAd!!.isReady) {
            interstitialAd?.show()
        } else {
            interstitialCallback?.onInterstitialAdDisplayFailed(-5603)
        }
    }

    // --- REWARDED ---

    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedCallback == null) return false

        if (!HyBid.isInitialized()) return false

        if (placementInfo.placementId.isEmpty()) return false

        val activeActivity = ActivityHolder.getInstance().activity ?: return false

        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: rewarded: verve: loading rewarded ad for placement: ${placementInfo.placementId}")

        applyConsentSettings(getAppContext(activeActivity))

        setLoadRequestTime()

        rewardedAd = HyBidRewardedAd(activeActivity, placementInfo.placementId, RewardedListener()).apply {
            load()
        }
        return true
    }

    override fun showRewardedAd(placementId: String) {
        // Mirrors showInterstitialAd, using the same codes for the same cases on the rewarded
        // callback.
        if (rewardedCallback == null) return

        if (!HyBid.isInitialized()) {
            rewardedCallback?.onRewardedAdDisplayFailed(-5603)
            return
        }

        val activeActivity = ActivityHolder.getInstance().activity
        if (activeActivity == null) {
            rewardedCallback?.onRewardedAdDisplayFailed(-5001)
            return
        }

        if (null != rewardedAd && rewardedAd!!.isReady) {
            rewardedAd?.show()
        } else {
            rewardedCallback?.onRewardedAdDisplayFailed(-5603)
        }
    }

    /**
     * Nulling the callback silences BannerListener and makes every later loadAdViewAd return
     * false.
     */
    override fun destroyBanner() {
        bannerView?.destroy()
        bannerView = null
        loadedBannerView = null
        bannerCallback = null
    }

    override fun destroyInterstitial() {
        interstitialAd?.destroy()
        interstitialAd = null
        interstitialCallback = null
    }

    /**
     * Any reward flag still set is not cleared here; it is only reset in onRewardedClosed.
     */
    override fun destroyRewarded() {
        rewardedAd?.destroy()
        rewardedAd = null
        rewardedCallback = null
    }

    /**
     * This adapter reports no extra info.
     */
    override fun getExtraInfo(): Map<String, String> {
        return emptyMap()
    }

    /**
     * Delegates to the interface default, adding nothing specific to this SDK.
     */
    override fun getActualShownCpm(format: Int): Double {
        return super.getActualShownCpm(format)
    }

    override fun getLoadRequestTime(): Long = loadRequestTime
    /**
     * AdUtils supplies the timestamp, which the three load methods take just before starting the
     * SDK request.
     */
    override fun setLoadRequestTime() { loadRequestTime = AdUtils.currentTimestamp }

    override fun getLoadSuccessTime(): Long = loadSuccessTime
    override fun setLoadSuccessTime() { loadSuccessTime = AdUtils.currentTimestamp }

    override fun getNotShowCount(): Int = notShownCount
    override fun incrementNotShownCount() { notShownCount++ }

    // ==================== Banner Listener ====================

    private inner class BannerListener : HyBidAdView.Listener {

        /**
         * Load outcomes are wrapped in try/catch, so an exception in the callback chain is logged
         * rather than thrown back into the SDK. The placement string passed upward is empty.
         */
        override fun onAdLoaded() {
            try {
                if (bannerCallback == null) return
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: banner: verve: banner onAdLoaded via HyBid")
                setLoadSuccessTime()
                // This publishes the view only now, so getBannerView exposes a banner only after
                // its load succeeded.
                loadedBannerView = bannerView
                bannerCallback?.onAdViewAdLoaded("", mediationFormatId, getLoadRequestTime())
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }

        override fun onAdLoadFailed(error: Throwable) {
            try {
                if (bannerCallback == null) return
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: banner: verve: banner onAdLoadFailed: ${error.message}")
                // Banner failures are classified through mapErrorToReason, while interstitial and
                // rewarded failures pass the raw message.
                bannerCallback?.onAdViewAdLoadFailed("", mediationFormatId, getLoadRequestTime(), mapErrorToReason(error))
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }

        /**
         * Impression and click are forwarded without a try/catch and need no guard: the safe call
         * does nothing once the callback is null.
         */
        override fun onAdImpression() {
            bannerCallback?.onAdViewAdDisplayed()
        }

        override fun onAdClick() {
            bannerCallback?.onAdViewAdClicked()
        }
    }

    // ==================== Interstitial Listener ====================

    private inner class InterstitialListener : HyBidInterstitialAd.Listener {

        /**
         * Same pattern as BannerListener, but no view is published; the ad object stays in
         * interstitialAd for showInterstitialAd.
         */
        override fun onInterstitialLoaded() {
            try {
                if (interstitialCallback == null) return
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: interstitial: verve: interstitial onInterstitialLoaded via HyBid")
                setLoadSuccessTime()
                interstitialCallback?.onInterstitialAdLoaded("", mediationFormatId, getLoadRequestTime())
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }

        override fun onInterstitialLoadFailed(error: Throwable) {
            try {
                if (interstitialCallback == null) return
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: interstitial: verve: interstitial onInterstitialLoadFailed: ${error.message}")
                // A failure with no message is reported as "Unknown error".
                interstitialCallback?.onInterstitialAdLoadFailed("", mediationFormatId, getLoadRequestTime(), error.message ?: "Unknown error")
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }

        override fun onInterstitialImpression() {
            interstitialCallback?.onInterstitialAdDisplayed(null)
        }

        override fun onInterstitialClick() {
            interstitialCallback?.onInterstitialAdClicked()
        }

        override fun onInterstitialDismissed() {
            interstitialCallback?.onInterstitialAdHidden()
        }
    }

    // ==================== Rewarded Listener ====================

    private inner class RewardedListener : HyBidRewardedAd.Listener {

        /**
         * Same load handling as the interstitial listener. It also keeps the reward flag shared
         * with the outer instance.
         */
        override fun onRewardedLoaded() {
            try {
                if (rewardedCallback == null) return
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: rewarded: verve: rewarded onRewardedLoaded via HyBid")
                setLoadSuccessTime()
                rewardedCallback?.onRewardedAdLoaded("", mediationFormatId, getLoadRequestTime())
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }

        override fun onRewardedLoadFailed(error: Throwable) {
            try {
                if (rewardedCallback == null) return
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: rewarded: verve: rewarded onRewardedLoadFailed: ${error.message}")
                rewardedCallback?.onRewardedAdLoadFailed("", mediationFormatId, getLoadRequestTime(), error.message ?: "Unknown error")
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }

        /**
         * A rewarded ad is reported as displayed when it opens, not on an impression event.
         */
        override fun onRewardedOpened() {
            rewardedCallback?.onRewardedAdDisplayed(null)
        }

        override fun onRewardedClick() {
            rewardedCallback?.onRewardedAdClicked()
        }

        override fun onRewardedClosed() {
            // The reward is reported before the hidden event. For example, onReward then close
            // gives onUserRewarded, then onRewardedAdHidden. A close with no onReward gives only
            // onRewardedAdHidden.
            if (rewardGranted) {
                rewardedCallback?.onUserRewarded()
            }
            // Cleared on every close, so the next rewarded ad in this instance starts without a
            // reward.
            rewardGranted = false
            rewardedCallback?.onRewardedAdHidden()
        }

        override fun onReward() {
            rewardGranted = true
        }
    }

    // ==================== Helper Methods ====================

    private fun mapErrorToReason(error: Throwable): String {
        // Branches are tested in order and the first match wins. For example, "Connection timeout"
        // lowercases to "connection timeout", which hits the network/connection branch before
        // timeout and yields "NO_CONNECTION (Connection timeout)". A null message becomes "" and
        // yields "INTERNAL_ERROR ()".
        val message = error.message ?: ""
        val lowerMessage = message.lowercase(Locale.ROOT)
        val code = when {
            "no fill" in lowerMessage || "no ad" in lowerMessage -> "NO_FILL"
            "network" in lowerMessage || "connection" in lowerMessage -> "NO_CONNECTION"
            "timeout" in lowerMessage -> "TIMEOUT"
            "not initialized" in lowerMessage -> "NOT_INITIALIZED"
            "invalid" in lowerMessage -> "BAD_REQUEST"
            else -> "INTERNAL_ERROR"
        }
        // The original message keeps its original case inside the parentheses.
        return "$code ($message)"
    }

    // ==================== Consent Management ====================

    companion object {

        // SDK init callback
        private fun onHyBidInitResult(success: Boolean) {
            // The result is only logged and tracked; nothing here retries a failed init.
            if (success) {
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: verve: HyBid init success")
                ExternalFlowHandler.sendCustomAdapterTracking(
                    "", "init_callback", "verve", "success", "", ""
                )
            } else {
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: verve: HyBid init fail")
                ExternalFlowHandler.sendCustomAdapterTracking(
                    "", "init_callback", "verve", "fail", "", ""
                )
            }
        }

        private fun getAppContext(activeActivity: Activity): Context {
            // The application context is used, which lives for the whole process rather than the
            // activity's lifetime.
            return activeActivity.applicationContext
        }

        /**
         * Sync consent state into Verve UserDataManager before each load.
         * Uses HyBid.getUserDataManager().
         * GDPR detection via consent string, US privacy default.
        */
        private fun applyConsentSettings(context: Context?) {
            // May be null
            val userDataManager = HyBid.getUserDataManager()
            // Both consent blocks below are skipped when HyBid returns no UserDataManager.
            val hasUserConsent = CustomAdapter.getInstance().userConsentStatus

            // GDPR consent string
            if (userDataManager != null) {
                val existingGdpr = userDataManager.getIABGDPRConsentString()
                // Without consent, the GDPR string is set to "0" whatever it held. With consent,
                // an empty or "0" value becomes "1", and any other existing value is left
                // unchanged.
                if (!hasUserConsent) {
                    userDataManager.setIABGDPRConsentString("0") // Not consenting
                } else if (TextUtils.isEmpty(existingGdpr) || existingGdpr == "0") {
                    userDataManager.setIABGDPRConsentString("1") // User allows personalized ads
                }
            }

            // US Privacy (CCPA): default compliance
            if (userDataManager != null && TextUtils.isEmpty(userDataManager.getIABUSPrivacyString())) {
                // The US privacy string is written only when none exists and the user has not
                // consented. With consent, or with an existing value, it is left as it is.
                if (!hasUserConsent) {
                    userDataManager.setIABUSPrivacyString("1NYN")
                }
            }
        }

        /**
         * Returns silently when there is no activity, HyBid is already initialized, or the app id
         * config is missing. Of these early exits, only a missing or empty app id is tracked.
         */
        fun initialize() {
            try {
                val activeActivity = ActivityHolder.getInstance().activity
                if (null == activeActivity) {
                    return
                }

                // This guard makes repeated calls do nothing once the SDK reports it is
                // initialized.
                if (HyBid.isInitialized()) {
                    return
                }

                val customAdapterAppIdConfig =
                    CustomAdapter.getInstance().getCustomAdapterAppIdConfig()
                if (null == customAdapterAppIdConfig) return

                val appId = customAdapterAppIdConfig.verveAppId
                if (null == appId || appId.isEmpty()) {
                    TrackingManager.getInstance().track(
                        "ad_tracking_dev",
                        "ps_custom_adapter",
                        "verve",
                        "no_app_id",
                        "",
                        "",
                        ""
                    )
                    return
                }

                // Consent is written before HyBid.initialize, so the SDK starts with the current
                // consent state.
                val appContext = getAppContext(activeActivity)

                // Apply consent before init
                applyConsentSettings(appContext)

                // If the cast to Application fails, null is passed. The completion lambda sends
                // the result to onHyBidInitResult.
                HyBid.initialize(appId, appContext?.applicationContext as? Application) { success ->
                    onHyBidInitResult(success)
                }
            } catch (e: Exception) {
                // Exceptions are logged and not rethrown, so the caller gets no signal. The load
                // methods keep returning false until HyBid reports it is initialized.
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }
}

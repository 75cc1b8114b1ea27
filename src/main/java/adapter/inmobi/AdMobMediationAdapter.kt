/*
 * Adapts Google Mobile Ads banner, interstitial and rewarded ads to the app's external adapter
 * listeners. The companion runs a one-shot SDK initialization shared by all instances and holds
 * the load and show helpers, written as extensions so they can fill each instance's ad fields,
 * extras and timestamps. A load call checks the listener, init state, placement id and current
 * activity, then hops to the UI thread, builds a request with consent extras and stores the loaded
 * ad. Inner callback classes forward load, impression, click, dismiss and failure events to the
 * listener, attaching the creative_id captured at load. Show calls use the stored ad or report a
 * display failure, and destroy calls drop the ad and the listener so later loads return false.
 */
package adapter.inmobi

import ads.decision.BelvaVoEligibility
import app.adapter.config.PlacementInfo
import app.net2.AdUtils
import app.net2.DeviceInfo
import app.net2.Logger2
import app.rewarded.ExternalBannerAdapter
import app.rewarded.ExternalInterstitialAdapter
import app.rewarded.RewardedCustomAdapter
import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation as AdSdkInstance
import mediation.customadapter.CustomAdapter

import android.app.Activity
import android.os.Bundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each instance serves one ad type; adType is copied into adIdentifier and passed back on every
 * load success or failure callback so the listener can tell instances apart.
 */
class AdMobMediationAdapter(private val adType: Int) : AdNetworkAdapter {

    // ── Ad instances ──────────────────────────────────────────────────────────

    private var bannerView: AdView? = null
    /**
     * Set only by the load-success callbacks on the UI thread, read by the show helpers and
     * cleared by the destroy methods.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null

    /**
     * State here is process-wide, so the init flag is shared by every adapter instance whatever
     * its ad type.
     */
    companion object {

        // ── One-shot SDK init ──────────────────────────────────────────────────
        private val initStarted = AtomicBoolean(false)

        /**
         * Mediation adapter initialization stays on only when BelvaVo is enabled and its eligible
         * list contains "AM"; with the feature off the list is null, the check below is false and
         * adapter initialization is disabled before the SDK starts.
         */
        private fun initializeSdk(activity: Activity) {
            val belvaVo = if (BelvaVoEligibility.instance.checkIsBelvaVoEnabled()) {
                BelvaVoEligibility.instance.eligibleMediationList
            } else {
                null
            }
            // Comparing to true folds a null list and a list without the entry into the same
            // disable branch.
            if (belvaVo?.contains("AM") != true) {
                MobileAds.disableMediationAdapterInitialization(activity)
            }
            MobileAds.initialize(activity, ::onSdkInitialized)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onSdkInitialized(initialStatus: InitializationStatus) {
            // The status argument is ignored, so init success is logged and tracked whenever the
            // SDK calls back, regardless of per-adapter states.
            Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: Google: init success")
            ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "gam", "success", "", "")
        }

        /**
         * Callable repeatedly; only the first call that finds an activity schedules SDK init, and
         * any exception is logged rather than rethrown to the caller.
         */
        fun initialize() {
            try {
                // Resolve the activity before claiming the one-shot flag; without
                // an activity the flag stays unset.
                val activity = ActivityHolder.instance.activity ?: return
                // compareAndSet lets exactly one caller flip the flag even when several race, so
                // initializeSdk is posted at most once per process.
                if (initStarted.compareAndSet(false, true)) {
                    activity.runOnUiThread { initializeSdk(activity) }
                }
            } catch (e: Exception) {
                AdSdkInstance.instance.admonConfig.logException(e)
            }
        }

        // ── Private helpers ───────────────────────────────────────────────────

        /**
         * Builds an AdRequest with the user-consent and do-not-sell signals
         * attached as AdMob network extras.
         */
        private fun AdMobMediationAdapter.buildAdRequest(): AdRequest {
            // Consent and do-not-sell flags are read on every call, so a change takes effect on
            // the next load without re-creating the adapter.
            val builder = AdRequest.Builder()
            builder.setRequestAgent("applovin")

            val networkExtras = Bundle()
            // Example: consent false and do-not-sell true give extras npa="1" and rdp=1; with
            // consent true and do-not-sell false the bundle is empty but is still attached.
            if (!CustomAdapter.instance.userConsentStatus) {
                networkExtras.putString("npa", "1")
            }
            if (CustomAdapter.instance.doNotSellStatus) {
                networkExtras.putInt("rdp", 1)
            }
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtras)

            return builder.build()
        }

        private fun AdMobMediationAdapter.loadBanner(
            activity: Activity,
            placementInfo: PlacementInfo
        ) {
            // Tablets get the leaderboard size, all other devices the standard banner size.
            val adSize = if (DeviceInfo.isTablet()) AdSize.LEADERBOARD else AdSize.BANNER

            // A new AdView is created on every banner load and replaces the stored reference.
            bannerView = AdView(activity).apply {
                adUnitId = placementInfo.placementId
            }
            // Size, unit id and listener are all set before loadAd, as AdView needs them in place
            // before a request.
            bannerView?.setAdSize(adSize)
            bannerView?.adListener = BannerAdListener2(placementInfo.placementId)

            // Banner request time is stamped here on the UI thread, whereas interstitial and
            // rewarded loads stamp it in the caller before posting.
            setLoadRequestTime()
            val request = buildAdRequest()
            bannerView?.loadAd(request)
        }

        private fun AdMobMediationAdapter.loadInterstitial(
            activity: Activity,
            placementInfo: PlacementInfo
        ) {
            // InterstitialAd.load returns at once; the ad or the error arrives later through the
            // callback object below.
            val request = buildAdRequest()

            InterstitialAd.load(
                activity, placementInfo.placementId, request,
                object : InterstitialAdLoadCallback() {
                    // On success the ad is stored and given its content callback before the
                    // listener is told, so a show triggered from the listener already finds
                    // interstitialAd set and events wired.
                    override fun onAdLoaded(interAd: InterstitialAd) {
                        try {
                            setLoadSuccessTime()
                            interstitialAd = interAd
                            interstitialAd?.fullScreenContentCallback =
                                InterstitialCallback2(placementInfo.placementId)

                            val responseId =
                                interstitialAd?.responseInfo?.responseId
                            // Only a non-null response id that passes isValidString replaces
                            // extrasBundle; it is later exposed by getExtraInfo and on impression.
                            if (responseId != null &&
                                AdUtils.isValidString(responseId)
                            ) {
                                extrasBundle = Bundle(1).apply {
                                    putString("creative_id", responseId)
                                }
                            }

                            interstitialListener?.onInterstitialAdLoaded(
                                placementId = placementInfo.placementId,
                                adIdentifier,
                                getLoadRequestTime(),
                            )
                        } catch (e: Exception) {
                            AdSdkInstance.instance.admonConfig.logException(e)
                        }
                    }

                    // The listener receives the request time and a readable error built by
                    // toErrorString.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        interstitialListener?.onInterstitialAdLoadFailed(
                            placementId = placementInfo.placementId,
                            adIdentifier,
                            getLoadRequestTime(),
                            toErrorString(loadAdError),
                        )
                    }
                },
            )
        }

        private fun AdMobMediationAdapter.loadRewarded(
            activity: Activity,
            placementInfo: PlacementInfo
        ) {
            val request = buildAdRequest()

            RewardedAd.load(
                activity, placementInfo.placementId, request,
                object : RewardedAdLoadCallback() {
                    // Mirrors the interstitial path: stamp success, store the ad, attach
                    // RewardedCallback2, capture creative_id, then notify.
                    override fun onAdLoaded(rewarded: RewardedAd) {
                        setLoadSuccessTime()
                        rewardedAd = rewarded
                        rewardedAd?.fullScreenContentCallback =
                            RewardedCallback2(placementInfo.placementId)

                        val responseId =
                            rewardedAd?.responseInfo?.responseId
                        if (responseId != null &&
                            AdUtils.isValidString(responseId)
                        ) {
                            extrasBundle = Bundle(1).apply {
                                putString("creative_id", responseId)
                            }
                        }

                        rewardedListener?.onRewardedAdLoaded(
                            placementId = placementInfo.placementId,
                            adIdentifier,
                            getLoadRequestTime(),
                        )
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        rewardedListener?.onRewardedAdLoadFailed(
                            placementId = placementInfo.placementId,
                            adIdentifier,
                            getLoadRequestTime(),
                            toErrorString(loadAdError),
                        )
                    }
                },
            )
        }

        // ── Show helpers ──────────────────────────────────────────────────────

        private fun AdMobMediationAdapter.showInterstitial(activity: Activity) {
            // -5603 is the same code the public show entry point reports while SDK init is
            // pending.
            if (interstitialAd != null) {
                interstitialAd?.show(activity)
            } else {
                interstitialListener?.onInterstitialAdDisplayFailed(-5603)
            }
        }

        private fun AdMobMediationAdapter.showRewarded(activity: Activity) {
            if (rewardedAd != null) {
                // The reward lambda only records the grant; the listener hears of it at dismissal
                // in RewardedCallback2.
                rewardedAd?.show(activity) { rewardEarned = true }
            } else {
                rewardedListener?.onRewardedAdDisplayFailed(-5603)
            }
        }
    }

    // ── State ─────────────────────────────────────────────────────────────────

    private val adIdentifier: Int = adType

    /** AdMob creative_id extracted on load; forwarded as extras on show callbacks. */
    private var extrasBundle: Bundle? = null

    /**
     * Only incrementNotShownCount changes this counter and getNotShowCount reads it.
     */
    private var notShownCount: Int = 0
    /**
     * Written by setLoadRequestTime and setLoadSuccessTime and passed to listeners as the load
     * request time.
     */
    private var loadRequestTime: Long = 0
    private var loadSuccessTime: Long = 0

    /** Set when the user earns the reward; reported when the ad is dismissed. */
    private var rewardEarned: Boolean = false

    // ── Callbacks ─────────────────────────────────────────────────────────────

    @Volatile private var bannerListener: ExternalBannerAdapter? = ExternalBannerAdapter.instance
    @Volatile private var interstitialListener: ExternalInterstitialAdapter? = ExternalInterstitialAdapter.instance
    @Volatile private var rewardedListener: RewardedCustomAdapter? = RewardedCustomAdapter.instance

    // ── Inner listener wrappers ───────────────────────────────────────────────

    private inner class BannerAdListener2(val placementId: String) : AdListener() {

        /**
         * An exception in this block is logged and the listener gets neither a loaded nor a failed
         * event.
         */
        override fun onAdLoaded() {
            try {
                setLoadSuccessTime()
                val responseId = bannerView?.responseInfo?.responseId
                if (responseId != null && AdUtils.isValidString(responseId)) {
                    extrasBundle = Bundle(1).apply {
                        putString("creative_id", responseId)
                    }
                }
                bannerListener?.onAdViewAdLoaded(
                    placementId = placementId,
                    adIdentifier,
                    getLoadRequestTime(),
                )
            } catch (e: Exception) {
                AdSdkInstance.instance.admonConfig.logException(e)
            }
        }

        /**
         * bannerView is kept after a failed load.
         */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            bannerListener?.onAdViewAdLoadFailed(
                placementId = placementId,
                adIdentifier,
                getLoadRequestTime(),
                toErrorString(loadAdError),
            )
        }

        /**
         * Open and close events are not forwarded; only clicks and impressions reach the banner
         * listener.
         */
        override fun onAdOpened() {}

        override fun onAdClosed() {}

        override fun onAdClicked() {
            bannerListener?.onAdViewAdClicked()
        }

        /**
         * The impression, not onAdLoaded, is what the listener receives as the banner being
         * displayed.
         */
        override fun onAdImpression() {
            bannerListener?.onAdViewAdDisplayed()
        }
    }

    private inner class InterstitialCallback2(val placementId: String) : FullScreenContentCallback() {

        override fun onAdShowedFullScreenContent() {}

        override fun onAdDismissedFullScreenContent() {
            // Dismissal maps to hidden; the stored interstitialAd is left in place until
            // destroyInterstitial clears it.
            interstitialListener?.onInterstitialAdHidden()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            interstitialListener?.onInterstitialAdDisplayFailed(adError.code)
        }

        /**
         * Example: a bundle of creative_id="abc" becomes mapOf("creative_id" to "abc"); a
         * non-string value maps to an empty string, and with no bundle the listener gets null.
         */
        override fun onAdImpression() {
            interstitialListener?.onInterstitialAdDisplayed(
                extrasBundle?.let { bundle ->
                    bundle.keySet().associateWith { key ->
                        bundle.getString(key) ?: ""
                    }
                }
            )
        }

        override fun onAdClicked() {
            interstitialListener?.onInterstitialAdClicked()
        }
    }

    private inner class RewardedCallback2(val placementId: String) : FullScreenContentCallback() {

        override fun onAdShowedFullScreenContent() {}

        override fun onAdDismissedFullScreenContent() {
            // Emit reward first (if earned), then the hidden lifecycle event.
            if (rewardEarned) {
                rewardedListener?.onUserRewarded()
            }
            // Reset after each dismissal so the next show starts with no reward recorded, whether
            // or not one was earned this time.
            rewardEarned = false
            rewardedListener?.onRewardedAdHidden()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            rewardedListener?.onRewardedAdDisplayFailed(adError.code)
        }

        override fun onAdImpression() {
            // Builds the same creative_id map as the interstitial impression from the shared
            // extrasBundle.
            rewardedListener?.onRewardedAdDisplayed(
                extrasBundle?.let { bundle ->
                    bundle.keySet().associateWith { key ->
                        bundle.getString(key) ?: ""
                    }
                }
            )
        }

        override fun onAdClicked() {
            rewardedListener?.onRewardedAdClicked()
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun destroyBanner() {
        // The listener is nulled at once on the calling thread, while the AdView is destroyed
        // later on the UI thread; with no current activity the listener is still cleared but the
        // view is not destroyed.
        try {
            ActivityHolder.instance.activity?.runOnUiThread {
                bannerView?.destroy()
                bannerView = null
            }
            bannerListener = null
        } catch (e: Exception) {
            AdSdkInstance.instance.admonConfig.logException(e)
        }
    }

    override fun destroyInterstitial() {
        try {
            ActivityHolder.instance.activity?.runOnUiThread {
                // Detaching the content callback stops later full-screen events from reaching
                // InterstitialCallback2.
                interstitialAd?.fullScreenContentCallback = null
                interstitialAd = null
            }
            interstitialListener = null
        } catch (e: Exception) {
            AdSdkInstance.instance.admonConfig.logException(e)
        }
    }

    override fun destroyRewarded() {
        try {
            ActivityHolder.instance.activity?.runOnUiThread {
                // Same ordering as the interstitial: the ad is dropped on the UI thread, the
                // listener immediately.
                rewardedAd?.fullScreenContentCallback = null
                rewardedAd = null
            }
            rewardedListener = null
        } catch (e: Exception) {
            AdSdkInstance.instance.admonConfig.logException(e)
        }
    }

    // ── AdNetworkAdapter getters / setters ────────────────────────────────────

    override fun getExtraInfo(): Map<String, String> {
        // Unlike the impression map, entries whose value is not a string are skipped here rather
        // than set to an empty string, and an absent bundle yields an empty map.
        val bundle = extrasBundle ?: return emptyMap()
        return bundle.keySet().mapNotNull { key ->
            bundle.getString(key)?.let { key to it }
        }.toMap()
    }

    /**
     * Exposed as Any? so callers need not depend on AdView; null before the first banner load or
     * after destroyBanner runs.
     */
    override fun getBannerView(): Any? = bannerView

    override fun getLoadRequestTime(): Long = loadRequestTime

    override fun getLoadSuccessTime(): Long = loadSuccessTime

    override fun getNotShowCount(): Int = notShownCount

    override fun incrementNotShownCount() { notShownCount++ }

    // ── Load ──────────────────────────────────────────────────────────────────

    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        // Guards run in order and each returns false without a listener callback: no listener,
        // init pending, empty placement id, no activity.
        bannerListener ?: return false
        // Blocks only while init has started but getInitializationStatus is still null; if
        // initialize never ran, the load goes ahead.
        if (initStarted.get() && MobileAds.getInitializationStatus() == null) return false
        if (placementInfo.placementId.isEmpty()) return false

        val activity = ActivityHolder.instance.activity ?: return false
        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: Google: loading banner ad for placement: ${placementInfo.placementId}")
        // true means the load was posted, not that it succeeded; the outcome arrives through
        // bannerListener.
        activity.runOnUiThread { loadBanner(activity, placementInfo) }
        return true
    }

    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        interstitialListener ?: return false
        if (initStarted.get() && MobileAds.getInitializationStatus() == null) return false

        val activity = ActivityHolder.instance.activity ?: return false
        if (placementInfo.placementId.isEmpty()) return false

        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: interstitial: Google: loading interstitial ad for placement: ${placementInfo.placementId}")
        // Stamped before posting, so the reported request time includes the wait on the UI thread
        // queue.
        setLoadRequestTime()
        activity.runOnUiThread { loadInterstitial(activity, placementInfo) }
        return true
    }

    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        rewardedListener ?: return false
        if (initStarted.get() && MobileAds.getInitializationStatus() == null) return false
        if (placementInfo.placementId.isEmpty()) return false

        val activity = ActivityHolder.instance.activity ?: return false
        Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: Google: loading rewarded ad for placement: ${placementInfo.placementId}")
        setLoadRequestTime()
        activity.runOnUiThread { loadRewarded(activity, placementInfo) }
        return true
    }

    // ── Show ──────────────────────────────────────────────────────────────────

    override fun showInterstitialAd(placementId: String) {
        // Without a listener there is nobody to report to, so the call returns without any event.
        interstitialListener ?: return

        // Pending init and a missing activity each produce an immediate display failure on the
        // calling thread, with different codes.
        if (initStarted.get() && MobileAds.getInitializationStatus() == null) {
            interstitialListener?.onInterstitialAdDisplayFailed(-5603)
            return
        }

        val activity = ActivityHolder.instance.activity ?: run {
            interstitialListener?.onInterstitialAdDisplayFailed(-5001)
            return
        }
        // The ad itself is checked on the UI thread, where load callbacks also write it.
        activity.runOnUiThread { showInterstitial(activity) }
    }

    override fun showRewardedAd(placementId: String) {
        rewardedListener ?: return

        if (initStarted.get() && MobileAds.getInitializationStatus() == null) {
            // Same ordering as the interstitial show: pending init gives -5603, a missing activity
            // -5001.
            rewardedListener?.onRewardedAdDisplayFailed(-5603)
            return
        }

        val activity = ActivityHolder.instance.activity ?: run {
            rewardedListener?.onRewardedAdDisplayFailed(-5001)
            return
        }

        activity.runOnUiThread { showRewarded(activity) }
    }

    override fun setLoadRequestTime() {
        // Both timestamps come from AdUtils.getCurrentTimestamp, so they share its clock and unit.
        loadRequestTime = AdUtils.getCurrentTimestamp()
    }

    override fun setLoadSuccessTime() {
        loadSuccessTime = AdUtils.getCurrentTimestamp()
    }

    // ── Shared error formatter ────────────────────────────────────────────────

    fun toErrorString(e: LoadAdError): String {
        // Example: code 3 with message "No fill" yields "NO_FILL (3: No fill)"; codes outside 0,
        // 1, 2, 3 and 8 are labelled UNSPECIFIED but keep the raw code.
        val codeName = when (e.code) {
            0 -> "INTERNAL_ERROR"
            1 -> "BAD_REQUEST"
            2 -> "NO_CONNECTION"
            3 -> "NO_FILL"
            8 -> "NOT_INITIALIZED"
            else -> "UNSPECIFIED"
        }
        return "$codeName (${e.code}: ${e.message})"
    }
}

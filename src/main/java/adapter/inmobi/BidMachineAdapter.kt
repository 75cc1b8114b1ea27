/*
 * Connects the BidMachine SDK to the mediation layer's AdNetworkAdapter contract for banner,
 * interstitial and rewarded ads. The companion's initialize starts the SDK once, and a shared flag
 * gates every load. Each load builds a request with an optional price floor and the current
 * consent settings, then creates the SDK object on the UI thread. Inner listener classes receive
 * SDK events, keep the loaded object, record its creative ID in creativeBundle, and forward the
 * result to the matching external callback. The destroy methods tear down the SDK object and null
 * the callback, after which loads for that format return false and shows do nothing.
 */
package adapter.inmobi

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import android.app.Activity
import android.os.Bundle
import app.adapter.config.PlacementInfo
import app.net2.AdUtils
import app.net2.DeviceInfo
import app.net2.Logger2
import app.rewarded.ExternalBannerAdapter
import app.rewarded.ExternalInterstitialAdapter
import app.rewarded.RewardedCustomAdapter
import io.bidmachine.BidMachine
import io.bidmachine.CustomParams
import io.bidmachine.InitializationCallback
import io.bidmachine.PriceFloorParams
import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerSize
import io.bidmachine.banner.BannerView
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.models.AuctionResult
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError
import java.util.concurrent.atomic.AtomicBoolean
import mediation.customadapter.CustomAdapter

class BidMachineAdapter(private val mediationId: Int) : AdNetworkAdapter {
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private var bannerView: BannerView? = null
    /**
     * Holds the last non-blank creative ID from any format's load. A later load with no valid ID
     * leaves the earlier bundle in place.
     */
    private var creativeBundle: Bundle? = null
    /**
     * Only incremented here; the mediation layer reads it back through getNotShowCount.
     */
    private var notShownCount = 0
    /**
     * Set by onAdRewarded and consumed by onAdClosed, so the reward is reported only when the ad
     * is dismissed.
     */
    private var userRewarded = false
    /**
     * Passed to every loaded and failed callback, so those reports carry when the request started
     * rather than when it finished.
     */
    private var loadRequestTime: Long = 0
    private var loadSuccessTime: Long = 0

    @Volatile
    private var bannerCallback: ExternalBannerAdapter? = ExternalBannerAdapter.instance

    @Volatile
    private var interstitialCallback: ExternalInterstitialAdapter? = ExternalInterstitialAdapter.instance

    @Volatile
    private var rewardedCallback: RewardedCustomAdapter? = RewardedCustomAdapter.instance

    /**
     * Flattens creativeBundle into a map and drops keys whose value is not a String; gives an
     * empty map before any creative ID is stored.
     */
    override fun getExtraInfo(): Map<String, String> {
        val bundle = creativeBundle
        return bundle?.keySet()?.mapNotNull { key ->
            bundle.getString(key)?.let { key to it }
        }?.toMap() ?: emptyMap()
    }

    override fun setLoadRequestTime() {
        loadRequestTime = AdUtils.currentTimestamp
    }

    override fun getLoadRequestTime(): Long {
        return loadRequestTime
    }

    override fun setLoadSuccessTime() {
        loadSuccessTime = AdUtils.currentTimestamp
    }

    override fun getLoadSuccessTime(): Long {
        return loadSuccessTime
    }

    override fun incrementNotShownCount() {
        notShownCount++
    }

    override fun getNotShowCount(): Int {
        return notShownCount
    }

    override fun getBannerView(): Any? {
        return bannerView
    }

    /**
     * Turns a BMError into a readable label plus the raw code and message, for example code 103
     * with message "x" gives "NO_FILL (103: x)"; any code not listed becomes "UNSPECIFIED".
     */
    private fun describeError(bmError: BMError): String {
        val code = when (bmError.code) {
            100 -> "NO_CONNECTION"
            101, 106, 108 -> "INTERNAL_ERROR"
            102 -> "TIMEOUT"
            103 -> "NO_FILL"
            107 -> "AD_EXPIRED"
            109, 200 -> "SERVER_ERROR"
            110 -> "BAD_REQUEST"
            else -> "UNSPECIFIED"
        }
        return "$code (${bmError.code}: ${bmError.message})"
    }

    /**
     * Runs on every request build, so consent changes made between loads are applied to the next
     * request.
     */
    private fun applyConsentSettings() {
        val customAdapter = CustomAdapter.instance
        BidMachine.setConsentConfig(customAdapter.userConsentStatus, null)
        // The two US Privacy strings differ only in the third character, which is Y when
        // doNotSellStatus is true.
        BidMachine.setUSPrivacyString(if (customAdapter.doNotSellStatus) "1YY-" else "1YN-")
    }

    private fun buildBannerRequest(bannerSize: BannerSize, placementInfo: PlacementInfo): BannerRequest {
        val builder = BannerRequest.Builder()
            .setSize(bannerSize)

        // The floor sits one cent above the placement's cpm, so cpm 1.50 gives a floor of 1.51 and
        // a bid must beat the current price; when cpm is 0 or less, neither a floor nor the custom
        // param is set.
        if (placementInfo.cpm > 0) {
            builder.setPriceFloorParams(PriceFloorParams().addPriceFloor(placementInfo.cpm + 0.01))
                .setCustomParams(CustomParams().addParam("mediation_mode", "sampleCustomMediation"))
        }

        applyConsentSettings()
        return builder.build()
    }

    private fun buildInterstitialRequest(placementInfo: PlacementInfo): InterstitialRequest {
        val builder = InterstitialRequest.Builder()
        if (placementInfo.cpm > 0) {
            builder.setPriceFloorParams(PriceFloorParams().addPriceFloor(placementInfo.cpm + 0.01))
                .setCustomParams(CustomParams().addParam("mediation_mode", "sampleCustomMediation"))
        }

        applyConsentSettings()
        return builder.build()
    }

    private fun buildRewardedRequest(placementInfo: PlacementInfo): RewardedRequest {
        val builder = RewardedRequest.Builder()
        if (placementInfo.cpm > 0) {
            builder.setPriceFloorParams(PriceFloorParams().addPriceFloor(placementInfo.cpm + 0.01))
                .setCustomParams(CustomParams().addParam("mediation_mode", "sampleCustomMediation"))
        }

        applyConsentSettings()
        return builder.build()
    }

    /**
     * Returns true once the load is posted to the UI thread; the outcome arrives later through
     * BannerAdapterListener.
     */
    override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
        // A destroyed banner callback or an uninitialized SDK refuses the load, so nothing is
        // created that has nowhere to report.
        if (bannerCallback == null || !initialized.get()) return false

        val placementId = placementInfo.placementId
        if (placementId.isEmpty()) return false

        val activity = ActivityHolder.instance.activity ?: return false

        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external banner: BidMachine: loading banner ad for placement: $placementId"
        )

        activity.runOnUiThread {
            // Tablets get the leaderboard 728x90 size, and everything else gets 320x50.
            val bannerSize = if (DeviceInfo.isTablet()) BannerSize.Size_728x90 else BannerSize.Size_320x50
            // The previous view is detached and destroyed before the new one replaces it in
            // bannerView.
            destroyBannerAd()
            bannerView = BannerView(activity.applicationContext).apply {
                setListener(BannerAdapterListener(placementId))
            }
            // For banners the timestamp is taken inside the UI task, just before the request is
            // sent, while interstitial and rewarded take it before posting.
            setLoadRequestTime()
            val request = buildBannerRequest(bannerSize, placementInfo)
            bannerView?.load(request)
        }
        return true
    }

    override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
        if (interstitialCallback == null || !initialized.get()) return false
        val activity = ActivityHolder.instance.activity ?: return false
        if (placementInfo.placementId.isEmpty()) return false

        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external: interstitial: BidMachine: loading interstitial ad for placement: ${placementInfo.placementId}"
        )
        setLoadRequestTime()

        // Builds a new InterstitialAd on every call and overwrites the field; the listener stores
        // the loaded instance again in onAdLoaded.
        activity.runOnUiThread {
            interstitialAd = InterstitialAd(activity.applicationContext).apply {
                setListener(InterstitialAdapterListener(placementInfo.placementId))
            }
            val request = buildInterstitialRequest(placementInfo)
            interstitialAd?.load(request)
        }
        return true
    }

    override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
        if (rewardedCallback == null || !initialized.get()) return false
        if (placementInfo.placementId.isEmpty()) return false
        val activity = ActivityHolder.instance.activity ?: return false

        Logger2.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: external rewarded: BidMachine: loading rewarded ad for placement: ${placementInfo.placementId}"
        )
        setLoadRequestTime()

        activity.runOnUiThread {
            rewardedAd = RewardedAd(activity.applicationContext).apply {
                setListener(RewardedAdapterListener(placementInfo.placementId))
            }
            val request = buildRewardedRequest(placementInfo)
            rewardedAd?.load(request)
        }
        return true
    }

    /**
     * Reports failures through the callback with fixed codes. An uninitialized SDK, a missing ad
     * and an ad that cannot show share one code, while an expired ad gets its own. The expiry
     * check runs before canShow so the expired case is reported on its own.
     */
    override fun showInterstitialAd(placementId: String) {
        if (interstitialCallback == null) return

        if (!initialized.get()) {
            interstitialCallback?.onInterstitialAdDisplayFailed(-5603)
            return
        }
        // A missing activity is reported with its own code because showing needs the UI thread.
        val activity = ActivityHolder.instance.activity ?: run {
            interstitialCallback?.onInterstitialAdDisplayFailed(-5001)
            return
        }

        activity.runOnUiThread {
            interstitialAd?.let { ad ->
                when {
                    ad.isExpired -> {
                        interstitialCallback?.onInterstitialAdDisplayFailed(-5602)
                    }
                    ad.canShow() -> {
                        ad.show()
                    }
                    else -> {
                        interstitialCallback?.onInterstitialAdDisplayFailed(-5603)
                    }
                }
            } ?: interstitialCallback?.onInterstitialAdDisplayFailed(-5603)
        }
    }

    /**
     * Mirrors showInterstitialAd for the rewarded object and its callback, with the same codes and
     * the same order of checks.
     */
    override fun showRewardedAd(placementId: String) {
        if (rewardedCallback == null) return

        if (!initialized.get()) {
            rewardedCallback?.onRewardedAdDisplayFailed(-5603)
            return
        }
        val activity = ActivityHolder.instance.activity ?: run {
            rewardedCallback?.onRewardedAdDisplayFailed(-5001)
            return
        }

        activity.runOnUiThread {
            rewardedAd?.let { ad ->
                when {
                    ad.isExpired -> {
                        rewardedCallback?.onRewardedAdDisplayFailed(-5602)
                    }
                    ad.canShow() -> {
                        ad.show()
                    }
                    else -> {
                        rewardedCallback?.onRewardedAdDisplayFailed(-5603)
                    }
                }
            } ?: rewardedCallback?.onRewardedAdDisplayFailed(-5603)
        }
    }

    private fun extractCreativeId(auctionResult: AuctionResult?): String? {
        return auctionResult?.creativeId
    }

    /**
     * Each listener captures the placementId of its own request, so callbacks report the placement
     * that was loaded even if a later load uses another.
     */
    private inner class BannerAdapterListener(private val placementId: String) : BannerListener {
        override fun onAdLoaded(bannerView: BannerView) {
            // Exceptions are logged and not thrown back into the SDK; in that case
            // onAdViewAdLoaded is not sent.
            try {
                setLoadSuccessTime()
                this@BidMachineAdapter.bannerView = bannerView
                val creativeId = extractCreativeId(this@BidMachineAdapter.bannerView?.auctionResult)
                if (AdUtils.isValidString(creativeId)) {
                    creativeBundle = Bundle(1).apply {
                        putString("creative_id", creativeId)
                    }
                }
                bannerCallback?.onAdViewAdLoaded(
                    placementId,
                    mediationId,
                    getLoadRequestTime()
                )
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }

        override fun onAdLoadFailed(bannerView: BannerView, bmError: BMError) {
            bannerCallback?.onAdViewAdLoadFailed(
                placementId,
                mediationId,
                getLoadRequestTime(),
                describeError(bmError)
            )
        }

        /**
         * A banner show failure is reported through the load-failed callback, since the banner
         * callback has no separate display-failed method.
         */
        override fun onAdShowFailed(bannerView: BannerView, bmError: BMError) {
            bannerCallback?.onAdViewAdLoadFailed(
                placementId,
                mediationId,
                getLoadRequestTime(),
                describeError(bmError)
            )
        }

        override fun onAdImpression(bannerView: BannerView) {
            bannerCallback?.onAdViewAdDisplayed()
        }

        override fun onAdClicked(bannerView: BannerView) {
            bannerCallback?.onAdViewAdClicked()
        }

        /**
         * Expiry is ignored for banners, so an expired banner stays in bannerView until the next
         * load or destroy.
         */
        override fun onAdExpired(bannerView: BannerView) {}
    }

    private inner class InterstitialAdapterListener(private val placementId: String) : InterstitialListener {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            try {
                setLoadSuccessTime()
                this@BidMachineAdapter.interstitialAd = interstitialAd
                val creativeId = extractCreativeId(interstitialAd.auctionResult)
                if (AdUtils.isValidString(creativeId)) {
                    creativeBundle = Bundle(1).apply {
                        putString("creative_id", creativeId)
                    }
                }
                interstitialCallback?.onInterstitialAdLoaded(
                    placementId,
                    mediationId,
                    getLoadRequestTime()
                )
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }

        override fun onAdLoadFailed(interstitialAd: InterstitialAd, bmError: BMError) {
            interstitialCallback?.onInterstitialAdLoadFailed(
                placementId,
                mediationId,
                getLoadRequestTime(),
                describeError(bmError)
            )
        }

        /**
         * Unlike the load path, the raw SDK error code is passed on here without going through
         * describeError.
         */
        override fun onAdShowFailed(interstitialAd: InterstitialAd, bmError: BMError) {
            interstitialCallback?.onInterstitialAdDisplayFailed(bmError.code)
        }

        /**
         * Sends the creative info as a map, with a null value becoming an empty string; when no
         * creative ID was ever stored, null is passed.
         */
        override fun onAdImpression(interstitialAd: InterstitialAd) {
            val bundle = creativeBundle
            interstitialCallback?.onInterstitialAdDisplayed(
                bundle?.keySet()?.associateWith { key ->
                    bundle.getString(key) ?: ""
                }
            )
        }

        override fun onAdClicked(interstitialAd: InterstitialAd) {
            interstitialCallback?.onInterstitialAdClicked()
        }

        /**
         * The finished flag is not used, and the hidden callback fires whether or not the ad
         * played to the end.
         */
        override fun onAdClosed(interstitialAd: InterstitialAd, finished: Boolean) {
            interstitialCallback?.onInterstitialAdHidden()
        }

        override fun onAdExpired(interstitialAd: InterstitialAd) {}
    }

    private inner class RewardedAdapterListener(private val placementId: String) : RewardedListener {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            try {
                setLoadSuccessTime()
                this@BidMachineAdapter.rewardedAd = rewardedAd
                val creativeId = extractCreativeId(rewardedAd.auctionResult)
                if (AdUtils.isValidString(creativeId)) {
                    creativeBundle = Bundle(1).apply {
                        putString("creative_id", creativeId)
                    }
                }
                rewardedCallback?.onRewardedAdLoaded(
                    placementId,
                    mediationId,
                    getLoadRequestTime()
                )
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }

        override fun onAdLoadFailed(rewardedAd: RewardedAd, bmError: BMError) {
            rewardedCallback?.onRewardedAdLoadFailed(
                placementId,
                mediationId,
                getLoadRequestTime(),
                describeError(bmError)
            )
        }

        override fun onAdShowFailed(rewardedAd: RewardedAd, bmError: BMError) {
            rewardedCallback?.onRewardedAdDisplayFailed(bmError.code)
        }

        override fun onAdImpression(rewardedAd: RewardedAd) {
            val bundle = creativeBundle
            rewardedCallback?.onRewardedAdDisplayed(
                bundle?.keySet()?.associateWith { key ->
                    bundle.getString(key) ?: ""
                }
            )
        }

        override fun onAdClicked(rewardedAd: RewardedAd) {
            rewardedCallback?.onRewardedAdClicked()
        }

        override fun onAdRewarded(rewardedAd: RewardedAd) {
            userRewarded = true
        }

        /**
         * onUserRewarded comes before onRewardedAdHidden, and the flag is cleared so the next
         * rewarded ad starts unrewarded.
         */
        override fun onAdClosed(rewardedAd: RewardedAd, finished: Boolean) {
            if (userRewarded) {
                rewardedCallback?.onUserRewarded()
            }
            userRewarded = false
            rewardedCallback?.onRewardedAdHidden()
        }

        override fun onAdExpired(rewardedAd: RewardedAd) {}
    }

    /**
     * BidMachine initialization singleton — shared across all BidMachine ad formats
     */
    companion object {
        /**
         * Shared by all adapter instances. compareAndSet claims it when an attempt starts, so only
         * one caller starts the SDK; it is reset to false when config or source ID is missing so a
         * later call can try again.
         */
        private val initialized = AtomicBoolean(false)

        fun initialize() {
            try {
                // Without an activity the method returns before touching the flag, so a later call
                // can still start the SDK.
                val activity = ActivityHolder.instance.activity ?: return

                if (initialized.compareAndSet(false, true)) {
                    val config = CustomAdapter.instance.customAdapterAppIdConfig
                    if (config == null) {
                        initialized.set(false)
                        return
                    }
                    val sourceId = config.bidMachineSourceId

                    if (sourceId.isNullOrEmpty()) {
                        // A missing source ID is reported through tracking as a failed init with
                        // reason no_source_id.
                        ExternalFlowHandler.sendCustomAdapterTracking(
                            "", "init_callback", "bidmachine",
                            "fail", "no_source_id", ""
                        )
                        initialized.set(false)
                        return
                    }

                    // The SDK start is posted to the UI thread, while the flag is already true on
                    // the calling thread.
                    activity.runOnUiThread {
                        initBidMachine(activity, sourceId)
                    }
                }
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }

        /**
         * Turns SDK logging on and test mode off, then starts the SDK with the application context
         * so the activity is not kept by the SDK.
         */
        private fun initBidMachine(activity: Activity, sourceId: String) {
            BidMachine.setLoggingEnabled(true)
            BidMachine.setTestMode(false)

            BidMachine.initialize(activity.applicationContext, sourceId, BidMachineInitCallback())
        }

        private class BidMachineInitCallback : InitializationCallback {
            override fun onInitialized() {
                Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: BidMachine: init success")
                ExternalFlowHandler.sendCustomAdapterTracking(
                    "", "init_callback", "bidmachine",
                    "success", "", ""
                )
                // Sets the flag again on success; initialize has already set it when the attempt
                // began.
                initialized.set(true)
            }
        }
    }

    /**
     * adType 1 is interstitial, 2 is banner and 3 is rewarded; -1.0 is returned for other types,
     * for a missing ad, or for an ad with no auction result.
     */
    override fun getActualShownCpm(adType: Int): Double {
        return when (adType) {
            1 -> interstitialAd?.auctionResult?.price ?: -1.0
            2 -> bannerView?.auctionResult?.price ?: -1.0
            3 -> rewardedAd?.auctionResult?.price ?: -1.0
            else -> -1.0
        }
    }

    /**
     * The callback is set to null right away on the calling thread, while teardown of the view is
     * posted to the UI thread. With no activity the view is not destroyed, but the callback is
     * still cleared, so later loads return false.
     */
    override fun destroyBanner() {
        try {
            val activity = ActivityHolder.instance.activity
            activity?.runOnUiThread { destroyBannerAd() }
            bannerCallback = null
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    private fun destroyBannerAd() {
        // The listener is removed before destroy so the old view sends no more events to the
        // adapter.
        bannerView?.setListener(null)
        bannerView?.destroy()
        bannerView = null
    }

    /**
     * Follows destroyBanner: the interstitial object is torn down on the UI thread, and
     * interstitialCallback is cleared at once.
     */
    override fun destroyInterstitial() {
        try {
            val activity = ActivityHolder.instance.activity
            activity?.runOnUiThread { destroyInterstitialAd() }
            interstitialCallback = null
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    private fun destroyInterstitialAd() {
        interstitialAd?.setListener(null)
        interstitialAd?.destroy()
        interstitialAd = null
    }

    /**
     * Follows destroyBanner for the rewarded object and rewardedCallback; userRewarded is not
     * reset here.
     */
    override fun destroyRewarded() {
        try {
            val activity = ActivityHolder.instance.activity
            activity?.runOnUiThread { destroyRewardedAd() }
            rewardedCallback = null
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    private fun destroyRewardedAd() {
        rewardedAd?.setListener(null)
        rewardedAd?.destroy()
        rewardedAd = null
    }
}

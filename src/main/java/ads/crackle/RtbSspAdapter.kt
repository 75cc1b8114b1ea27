package ads.crackle

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.BidCallback as InAppListener
import tech.jalvalor.core_sdk.core.SdkConfig4
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.cracklertbsdk.format.AdSize

typealias CrackleSspAdapter = RtbSspAdapter

/**
 * A class that is a SSP Adapter
 */
object RtbSspAdapter : SSP {
    /**
     * True
     *
     * @return A boolean
     */
    override fun isInterstitialSupported() = true

    /**
     * True
     *
     * @return A boolean
     */
    override fun isRewardedSupported() = true

    /**
     * False
     *
     * @return A boolean
     */
    override fun isRewardedInterstitialSupported() = false

    /**
     * False
     *
     * @return A boolean
     */
    override fun isAppOpenSupported() = false

    /**
     * False
     *
     * @return A boolean
     */
    override fun isNativeAdSupported() = false

    /**
     * False
     *
     * @return A boolean
     */
    override fun isCachingSupported() = false

    /**
     * False
     *
     * @return A boolean
     */
    override fun isBidSupported() = false

    /**
     * Whether the given format is one of the banner or unified formats
     *
     * @return True, if(it is AdType.Banner2 || it is AdType.Unified || it is AdType.LB || it is
     * AdType.LU || it == AdType.RB || it == AdType.RU || it == AdType.LeB || it == AdType.LeU).
     */
    override fun isBannerAdSupported(adFormat: AdType): Boolean = when (adFormat) {
        is AdType.Banner2 -> true
        is AdType.Unified -> true
        is AdType.LB -> true
        is AdType.LU -> true
        // RB, RU, LeB and LeU are matched by equality rather than by type, unlike the four `is`
        // checks above. Any other AdType, including a new banner format, falls through to false
        // until it is listed here and in getBannerSizes.
        AdType.RB -> true
        AdType.RU -> true
        AdType.LeB -> true
        AdType.LeU -> true
        else -> false
    }

    /**
     * Can set floor price is true in this case
     *
     * @return True
     */
    override fun canSetFloorPrice() = true

    /**
     * Returns the name of the SSP ("10")
     *
     * @return The SSP name as a String
     */
    override fun getName(): String {
        // The returned string is also the key under which RewardedAdLoader caches ads through
        // SspManager.cacheAd. Changing it changes where cached rewarded ads are stored and looked
        // up.
        return "10"
    }

    /**
     * Lets the adapter initialise the third party ssp
     *
     * @param context The context
     * @param appKey The app key
     * @param crackleInitializationInfo The configuration for the SDK
     * @param onCompleteCallback The lambda giving a callback when the adapter has fully initialised
     * the SDK
     */
    override fun init(
        context: Context,
        appKey: String,
        crackleInitializationInfo: SdkConfig4,
        onCompleteCallback: () -> Unit
    ) {
        // The work runs on the process-wide scope and this method returns before initialisation
        // finishes. Completion is signalled only through onCompleteCallback, which is handed to
        // RtbSdkInitCoroutine.
        ProcessLifecycleOwner.get()
            .lifecycleScope.launch(Dispatchers.IO) {
                // The Context is held for the duration of the coroutine. Callers passing an
                // Activity keep it reachable until the coroutine ends.
                rtbSdkInit(context, onCompleteCallback)
            }
    }

    /**
     * Is default ad unit exists in this case so True
     *
     * @return True
     */
    override fun isDefaultAdUnitExists() = true

    /**
     * Loads a banner ad
     *
     * @param context The Context
     * @param adUnitId The ad unit ID
     * @param adFormat The ad formats
     * @param crackleAdViewAdListener The ssp listener
     * @param onImpressionCallback The impression callback
     * @param onPriceCallback The lambda giving a callback with the price
     * @param floorPrice The floor price
     * @param bid The bid
     * @param extra Any extra info
     * @param sspMultiplier The SSP multiplier
     * @param onClickCallback The click callback
     * @param rtbExtras The RTB extra info
     * @param apiTimeout The API timeout
     * @param areBothBannerLoadedTogether When true, only the plain banner format is loaded
     * @param placement The placement
     */
    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdType>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onImpressionCallback: () -> Unit,
        onPriceCallback: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        extra: String,
        sspMultiplier: Int,
        onClickCallback: () -> Unit,
        rtbExtras: Bundle,
        apiTimeout: Int,
        areBothBannerLoadedTogether: Boolean,
        placement: String
    ) {
        // When both banner kinds load together, the caller's list is ignored and the loader gets a
        // single fresh Banner2, so only the plain banner sizes apply. Otherwise the list is passed
        // on as given, including when it is empty.
        val formatsToLoad = if (areBothBannerLoadedTogether) listOf(AdType.Banner2()) else adFormat
        // Banner loading runs on the main dispatcher, while interstitial and rewarded loads run on
        // IO. The process lifecycle is never destroyed, so this job is not cancelled when the
        // calling activity finishes.
        ProcessLifecycleOwner.get()
            .lifecycleScope.launch(Dispatchers.Main) {
                RtbBannerLoader(
                        adUnitId,
                        context,
                        formatsToLoad,
                        floorPrice,
                        crackleAdViewAdListener,
                        this@RtbSspAdapter,
                        onImpressionCallback,
                        apiTimeout,
                        placement,
                        onPriceCallback,
                    ).load()
            }
    }

    /**
     * Lets the adapter know which web view to use
     *
     * @param webView An instance of the web view
     */
    override fun registerWebView(webView: WebView) {
        // do nothing here
    }

    /**
     * Lets the adapter help in loading a unified ad
     *
     * @param context The context to load the ad
     * @param adUnitId The ad unit ID
     * @param adFormat The ad formats that you want to load
     * @param crackleAdViewAdListener The ssp listener
     * @param onImpressionCallback The impression callback
     * @param onPriceCallback The lambda giving a callback with the price
     * @param floorPrice The floor price
     * @param bid The bid
     * @param extra Any extra info
     * @param sspMultiplier The SSP multiplier
     * @param onClickCallback The click callback
     * @param rtbExtras The RTB extra info
     * @param apiTimeout The API timeout
     * @param areBothBannerLoadedTogether When true, only the plain unified format is loaded
     * @param placement The placement
     * @param mediationName The mediation name
     */
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdType>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onImpressionCallback: () -> Unit,
        onPriceCallback: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        extra: String,
        sspMultiplier: Int,
        onClickCallback: () -> Unit,
        rtbExtras: Bundle,
        apiTimeout: Int,
        areBothBannerLoadedTogether: Boolean,
        placement: String,
        mediationName: String,
    ) {
        // This mirrors loadBannerAd, but the single replacement format is Unified, not Banner2.
        // Both paths feed the same RtbBannerLoader.
        val formatsToLoad =
            if (areBothBannerLoadedTogether) listOf(AdType.Unified()) else adFormat
        ProcessLifecycleOwner.get()
            .lifecycleScope.launch(Dispatchers.Main) {
                RtbBannerLoader(
                    adUnitId,
                    context,
                    formatsToLoad,
                    floorPrice,
                    crackleAdViewAdListener,
                    this@RtbSspAdapter,
                    onImpressionCallback,
                    apiTimeout,
                    placement,
                    onPriceCallback,
                ).load()
            }
    }

    /**
     * Helps load an Interstitial ad
     *
     * @param context The context
     * @param adUnitId The ad unit ID
     * @param crackleAdListener The ssp listener
     * @param onImpressionCallback The impression callback
     * @param onPriceCallback The lambda giving a callback with the price
     * @param floorPrice The floor price
     * @param bid The bid
     * @param extra Extra info
     * @param sspMultiplier The SSP multiplier
     * @param rtbExtras The RTB extra info
     * @param apiTimeout The API timeout
     * @param placement The placement
     */
    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onImpressionCallback: () -> Unit,
        onPriceCallback: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        extra: String,
        sspMultiplier: Int,
        rtbExtras: Bundle,
        apiTimeout: Int,
        placement: String
    ) {
        // Loading runs on IO and this returns at once. The outcome reaches the caller only through
        // crackleAdListener and onPriceCallback inside the routine.
        ProcessLifecycleOwner.get()
            .lifecycleScope.launch(Dispatchers.IO) {
                // The adapter itself is passed along so the routine can build errors and read
                // getName.
                RtbInterstitialLoadRoutine.load(
                            adUnitId,
                            context,
                            floorPrice,
                            crackleAdListener,
                            this@RtbSspAdapter,
                            apiTimeout,
                            placement,
                            onPriceCallback,
                        )
            }
    }

    /**
     * Helps show the Interstitial ad
     *
     * @param activity The activity
     * @param ad The ad
     * @param crackleAdListener The ad listener
     * @param onImpressionCallback The impression callback
     * @param onPriceCallback The price callback
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onImpressionCallback: () -> Unit,
        onPriceCallback: (Double) -> Unit
    ) {
        // Showing is started from IO, not Main, so any view work must be moved to the main thread
        // inside ShowRtbInterstitialCoroutine. The ad arrives as Any and is passed through without
        // a type check here.
        ProcessLifecycleOwner.get()
            .lifecycleScope.launch(Dispatchers.IO) {
                (ShowRtbInterstitialCoroutine(ad, activity, crackleAdListener, this@RtbSspAdapter, onImpressionCallback, null) as suspend CoroutineScope.() -> Unit).invoke(this)
            }
    }

    /**
     * Helps load a Rewarded video ad
     *
     * @param context The context
     * @param adUnitId The ad unit ID
     * @param crackleAdListener The Ad listener
     * @param crackleUserRewardListener The user reward listener
     * @param onImpressionCallback The impression callback
     * @param onPriceCallback The price callback
     * @param floorPrice The floor price
     * @param bid The bid
     * @param extra Extra info
     * @param sspMultiplier The SSP multiplier
     * @param rtbExtras The RTB extras
     * @param apiTimeout The API timeout
     * @param placement The placement
     */
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onImpressionCallback: () -> Unit,
        onPriceCallback: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        extra: String,
        sspMultiplier: Int,
        rtbExtras: Bundle,
        apiTimeout: Int,
        placement: String
    ) {
        // Rewarded loading follows the same IO pattern as interstitials. crackleUserRewardListener
        // is passed only to the show path, not to the loader.
        ProcessLifecycleOwner.get()
            .lifecycleScope.launch(Dispatchers.IO) {
                RtbRewardedLoader(
                        adUnitId,
                        context,
                        floorPrice,
                        crackleAdListener,
                        this@RtbSspAdapter,
                        apiTimeout,
                        placement,
                        onPriceCallback,
                    ).load()
            }
    }

    /**
     * Helps show the Rewarded video ad
     *
     * @param activity The activity
     * @param ad The ad
     * @param crackleAdListener The ad listener
     * @param crackleUserRewardListener The user reward listener
     * @param onImpressionCallback The impression callback
     * @param onPriceCallback The price callback
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onImpressionCallback: () -> Unit,
        onPriceCallback: (Double) -> Unit
    ) {
        // As with interstitials, showing starts on IO. The reward listener is handed on so the
        // task can report the reward.
        ProcessLifecycleOwner.get()
            .lifecycleScope.launch(Dispatchers.IO) {
                (ShowRewardedAdTask(
                        ad,
                        activity,
                        crackleAdListener,
                        this@RtbSspAdapter,
                        onImpressionCallback,
                        crackleUserRewardListener,
                        null,
                    ) as suspend CoroutineScope.() -> Unit).invoke(this)
            }
    }

    /**
     * Does nothing right now
     *
     * @param context The context
     * @param adUnitId The ad unit Id
     * @param crackleAdListener The ad listener
     * @param crackleUserRewardListener The user reward listener
     * @param onImpressionCallback The impression callback
     * @param onPriceCallback The price callback
     * @param floorPrice The floor price
     * @param bid The bid
     * @param extra Extra info
     * @param sspMultiplier The SSP multiplier
     * @param rtbExtras The RTB extras
     * @param apiTimeout The API timeout
     * @param placement The placement
     */
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onImpressionCallback: () -> Unit,
        onPriceCallback: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        extra: String,
        sspMultiplier: Int,
        rtbExtras: Bundle,
        apiTimeout: Int,
        placement: String
    ) {
        // do nothing here
    }

    /**
     * Does nothing right now
     *
     * @param activity The activity
     * @param ad The ad
     * @param crackleAdListener The ad listener
     * @param crackleUserRewardListener The user reward listener
     * @param onImpressionCallback The impression callback
     * @param onPriceCallback The price callback
     */
    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onImpressionCallback: () -> Unit,
        onPriceCallback: (Double) -> Unit
    ) {
        // do nothing here
    }

    /**
     * Does nothing right now
     *
     * @param context The context
     * @param adUnitId The ad unit Id
     * @param crackleAdListener The ad listener
     * @param onImpressionCallback The impression callback
     * @param onPriceCallback The price callback
     * @param floorPrice The floor price
     * @param bid The bid
     * @param extra Extra info
     * @param sspMultiplier The SSP multiplier
     * @param rtbExtras The RTB extras
     * @param apiTimeout The API timeout
     * @param placement The placement
     */
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onImpressionCallback: () -> Unit,
        onPriceCallback: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        extra: String,
        sspMultiplier: Int,
        rtbExtras: Bundle,
        apiTimeout: Int,
        placement: String
    ) {
        // do nothing here
    }

    /**
     * Does nothing right now
     *
     * @param activity The activity
     * @param ad The ad
     * @param crackleAdListener The ad listener
     * @param onImpressionCallback The impression callback
     * @param onPriceCallback The price callback
     */
    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onImpressionCallback: () -> Unit,
        onPriceCallback: (Double) -> Unit
    ) {
        // do nothing here
    }

    /**
     * Destroys the banner ad on the main thread
     *
     * @param any The banner ad
     */
    override fun destroyBannerAd(any: Any) {
        // Destroying is posted to the main thread, so the banner is still alive when this method
        // returns. A banner destroyed twice reaches DestroyRtbBannerCoroutine twice.
        ProcessLifecycleOwner.get()
            .lifecycleScope.launch(Dispatchers.Main) {
                (DestroyRtbBannerCoroutine(
                   any, null
                )
                    as suspend CoroutineScope.() -> Unit).invoke(this)
            }
    }

    /**
     * Does nothing right now
     *
     * @param context The context
     * @param adUnitId The ad unit Id
     * @param crackleAdViewAdListener The ad listener
     * @param onImpressionCallback The impression callback
     * @param onPriceCallback The price callback
     * @param floorPrice The floor price
     * @param bid The bid
     * @param extra Extra info
     * @param sspMultiplier The SSP multiplier
     * @param rtbExtras The rtb extras
     * @param apiTimeout The API timeout
     * @param placement The placement
     */
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onImpressionCallback: () -> Unit,
        onPriceCallback: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        extra: String,
        sspMultiplier: Int,
        rtbExtras: Bundle,
        apiTimeout: Int,
        placement: String
    ) {
        // do nothing here
    }

    /**
     * Does nothing right now
     *
     * @param context The context
     * @param ad The native ad
     * @param crackleNativeAdViewBinder The native ad view binder
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        // Native ads are reported as unsupported, yet the interface needs a non-null ViewGroup. An
        // empty FrameLayout keeps callers from handling null.
        return FrameLayout(context)
    }

    /**
     * Does nothing right now
     *
     * @param context The context
     * @param ad The native ad
     * @param adView The ad view
     * @param container The container
     * @param adMediaView The ad media view
     * @param clickableViews The clickable views
     */
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        adView: View?,
        container: ViewGroup,
        adMediaView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        // This returns the same empty placeholder as showNativeAd; the supplied views and
        // container are left untouched.
        return FrameLayout(context)
    }

    /**
     * Destroys the native ad
     *
     * @param ad The native ad
     */
    override fun destroyNativeAd(ad: CrackleNativeAd) {
    }

    /**
     * Returns the banner sizes to request for the given ad format
     */
    fun getBannerSizes(adType: AdType): List<AdSize> {
        // This maps each banner format to the sizes to request. The list is never empty, because
        // an unknown format falls back to a single BANNER. Banner2 and Unified share sizes, and LB
        // and LU share sizes.
        return when (adType) {
            is AdType.Banner2 -> listOf(AdSize.BANNER, AdSize.CUSTOM_BANNER(300, 50))
            is AdType.Unified -> listOf(AdSize.BANNER, AdSize.CUSTOM_BANNER(300, 50))
            is AdType.LB -> listOf(
                AdSize.LARGE_BANNER,
                AdSize.BANNER,
                AdSize.CUSTOM_BANNER(300, 100),
                AdSize.CUSTOM_BANNER(300, 50)
            )
            is AdType.LU -> listOf(
                AdSize.LARGE_BANNER,
                AdSize.BANNER,
                AdSize.CUSTOM_BANNER(300, 100),
                AdSize.CUSTOM_BANNER(300, 50)
            )
            // RB and RU are matched by equality, as in isBannerAdSupported, and both offer the
            // rectangle size plus the two custom 300-wide fallbacks.
            AdType.RB -> listOf(
                AdSize.RECTANGLE_BANNER,
                AdSize.CUSTOM_BANNER(300, 100),
                AdSize.CUSTOM_BANNER(300, 50)
            )
            AdType.RU -> listOf(
                AdSize.RECTANGLE_BANNER,
                AdSize.CUSTOM_BANNER(300, 100),
                AdSize.CUSTOM_BANNER(300, 50)
            )
            // The leaderboard formats get only one size, with no custom fallback, so a slot that
            // cannot fit it has nothing smaller to try.
            AdType.LeB -> listOf(AdSize.LEADERBOARD_BANNER)
            AdType.LeU -> listOf(AdSize.LEADERBOARD_BANNER)
            else -> listOf(AdSize.BANNER)
        }
    }

    /**
     * This is for not getting bid
     *
     * @param context The context
     * @param adUnitId The ad unit Id
     * @param adFormat The ad format
     * @param floorPrice The floor price
     * @param isCachingSupported Whether it is caching supported
     * @param placement The placement
     * @param crackleInAppListener The Ssp Listener
     */
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdType,
        floorPrice: Double,
        isCachingSupported: Boolean,
        placement: String,
        crackleInAppListener: InAppListener
    ) {
        // do nothing here
    }

    /**
     * Creates the generic internal error
     */
    fun createInternalError() = AdsError(-1, "Internal Error")
}

/*
 * Adapts the Inneractive (Fyber) ad SDK to the SSP interface so the mediation layer can load and
 * show banner, app-open, interstitial, rewarded and rewarded-interstitial ads. Every load call
 * goes through requestWaterfall. It picks one ad unit ID from a comma-separated list by the
 * incoming cpm and derives a floor from that ID's position. It then passes both to a
 * format-specific request method that builds an ad spot, attaches a unit controller and a request
 * listener, and starts the request. A show method later receives the loaded spot as `ad`, checks
 * that it is ready, attaches an events listener and displays it. All failures surface as AdsError
 * with code -1 and message "Internal Error".
 */
package ads.crackle

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.BidCallback as InAppBidListener
import tech.jalvalor.core_sdk.core.SdkConfig4
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import kotlin.math.ceil
import kotlin.math.min

/**
 * Declared as an object, so one adapter instance is shared by every load and show call. It holds
 * no mutable state of its own; per-request state lives in the spots and listener objects created
 * for each request.
 */
object FyberSspAdapter : SSP {
    override fun getName(): String {
        return "6"
    }

    override fun isInterstitialSupported(): Boolean {
        return true
    }

    override fun isAppOpenSupported(): Boolean {
        return true
    }

    override fun isRewardedSupported(): Boolean {
        return true
    }

    override fun isRewardedInterstitialSupported(): Boolean {
        return true
    }

    /**
     * True for the eight listed AdType subtypes and false for any other format. Both loadBannerAd
     * and loadUnifiedAd hand their chosen type to loadAdViewAd, which passes it on to the banner
     * request listener.
     */
    override fun isBannerAdSupported(adFormat: AdType): Boolean {
        return adFormat is AdType.Banner2 ||
                adFormat is AdType.Unified ||
                adFormat is AdType.LB ||
                adFormat is AdType.LU ||
                adFormat is AdType.RB ||
                adFormat is AdType.RU ||
                adFormat is AdType.LeB ||
                adFormat is AdType.LeU
    }

    override fun isNativeAdSupported(): Boolean {
        return false
    }

    override fun canSetFloorPrice(): Boolean {
        return true
    }

    override fun isCachingSupported(): Boolean {
        return true
    }

    override fun isBidSupported(): Boolean {
        return false
    }

    override fun isDefaultAdUnitExists(): Boolean {
        return false
    }

    /**
     * Initialization runs in a coroutine on the IO dispatcher in the process-wide lifecycle scope,
     * so this method returns before the SDK is ready. The caller learns of completion only through
     * the `init` callback.
     */
    override fun init(context: Context, appKey: String, crackleInitializationInfo: SdkConfig4, init: () -> Unit) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The SDK is keyed by appId from the config object. The `init` callback is invoked
                // from the SDK's completion callback. If initialize throws, the Throwable is
                // swallowed and `init` is not invoked.
                InneractiveAdManager.initialize(context, crackleInitializationInfo.appId) {
                    init.invoke()
                }
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Shared entry point for every load method. It selects one ad unit and a floor price and
     * passes them to onAdUnit. On failure it notifies whichever of the two listeners is non-null:
     * banner loads pass adViewListener, full-screen loads pass adListener.
     */
    fun requestWaterfall(
        adUnitId: String,
        cpm: Double,
        waterfallUnitCount: Int,
        adViewListener: CrackleAdViewAdListener?,
        adListener: CrackleAdListener?,
        onAdUnit: (String, Double) -> Unit
    ) {
        // Empty pieces are dropped, so "a,,b," yields two IDs. An empty adUnitId yields no IDs and
        // takes the failure branch.
        val adUnitIds = adUnitId.split(",").filter { it.isNotEmpty() }
        // Worked example with cpm 0.25, waterfallUnitCount 10 and five IDs. ceil(25.0) / 10 = 2.5,
        // minus 1 gives 1.5, and ceil gives 2, so the third ID is used. A cpm of 0 gives
        // ceil(-1.0) = -1, which is raised to 0 and selects the first ID. A very large cpm is
        // capped at the last index.
        if (adUnitIds.isNotEmpty()) {
            // Each ad unit covers one price step of waterfallUnitCount cents
            val startIndex = min(
                ceil(ceil(cpm * 100) / waterfallUnitCount - 1).toInt(),
                adUnitIds.size - 1
            ).coerceAtLeast(0)
            // On success the request is started from an IO-dispatcher coroutine, so the request
            // methods and the SDK calls they make run off the calling thread. The failure branch
            // below reports synchronously on the caller's thread.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                // The floor passed on is the top of the selected step, in currency units. For
                // index 2 and step 10 this is (3 * 10) / 100.0 = 0.3, not the raw cpm.
                onAdUnit(adUnitIds[startIndex], (startIndex + 1) * waterfallUnitCount / 100.0)
            }
        } else {
            // Both listener calls are null-safe, so only the listener the caller supplied is
            // notified.
            adViewListener?.onAdFailedToLoad(AdsError(code = -1, message = "Internal Error"))
            adListener?.onAdFailedToLoad(AdsError(code = -1, message = "Internal Error"))
        }
    }

    /**
     * Common path for banner-style and unified ads. The ad format is already resolved by the
     * caller, and only the view listener is given to requestWaterfall for failure reporting.
     */
    fun loadAdViewAd(
        context: Context,
        adUnitId: String,
        adFormat: AdType,
        adListener: CrackleAdViewAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        cpm: Double,
        waterfallUnitCount: Int,
        timeoutMs: Int,
        placementId: String
    ) = requestWaterfall(
        adUnitId, cpm, waterfallUnitCount, adListener, null
    ) { ids, floor ->
        requestAdViewAd(
            adListener, onRevenuePaid, onAdImpression, context, adFormat, timeoutMs, placementId, ids, floor
        )
    }

    /**
     * Builds a spot with an ad-view unit controller. The controller's events listener receives
     * impression and revenue callbacks. The request listener receives the context, controller,
     * floor, adapter, format, spot, timeout, placement and listener, so load results are reported
     * from there. Both listeners are registered before requestAd so that no callback from the
     * request can be missed.
     */
    private fun requestAdViewAd(
        adListener: CrackleAdViewAdListener,
        onRevenuePaid: (Double) -> Unit,
        onAdImpression: () -> Unit,
        context: Context,
        adFormat: AdType,
        timeoutMs: Int,
        placementId: String,
        adUnit: String,
        floor: Double
    ) {
        try {
            // A new spot is created for every request. The spot object is what destroyBannerAd
            // later accepts.
            val spot = InneractiveAdSpotManager.get().createSpot()
            val controller = InneractiveAdViewUnitController()
            // The controller is attached to the spot before the request starts, so the spot has a
            // unit to fill when the response arrives.
            spot.addUnitController(controller)
            controller.setEventsListener(BannerViewEventListener(onRevenuePaid, onAdImpression, adListener))
            spot.setRequestListener(
                FyberBannerRequestListener(
                    context,
                    controller,
                    floor,
                    this,
                    adFormat,
                    spot,
                    timeoutMs,
                    placementId,
                    adListener
                )
            )
            spot.requestAd(InneractiveAdRequest(adUnit))
        } catch (_: Throwable) {
            // Any Throwable from spot creation, listener setup or requestAd is reported as a load
            // failure instead of propagating out of the coroutine.
            adListener.onAdFailedToLoad(AdsError(code = -1, message = "Internal Error"))
        }
    }

    /**
     * Builds a full-screen spot whose unit controller carries a video content controller. Load
     * results go to FyberSpotRequestListener, which receives the floor and the spot. Request setup
     * is identical to the interstitial and rewarded variants below, and only the request listener
     * class differs.
     */
    private fun requestAppOpenAd(
        adListener: CrackleAdListener,
        context: Context,
        timeoutMs: Int,
        placementId: String,
        adUnit: String,
        floor: Double
    ) {
        try {
            val spot = InneractiveAdSpotManager.get().createSpot()
            val controller = InneractiveFullscreenUnitController()
            // The content controller is added before the unit controller is attached to the spot.
            controller.addContentController(InneractiveFullscreenVideoContentController())
            spot.addUnitController(controller)
            spot.setRequestListener(
                FyberSpotRequestListener(floor, context, this, spot, timeoutMs, placementId, adListener)
            )
            spot.requestAd(InneractiveAdRequest(adUnit))
        } catch (_: Throwable) {
            adListener.onAdFailedToLoad(AdsError(code = -1, message = "Internal Error"))
        }
    }

    /**
     * Same spot and controller setup as requestAppOpenAd. Results are routed to
     * FyberInterstitialListener instead.
     */
    private fun requestInterstitialAd(
        adListener: CrackleAdListener,
        context: Context,
        timeoutMs: Int,
        placementId: String,
        adUnit: String,
        floor: Double
    ) {
        try {
            val spot = InneractiveAdSpotManager.get().createSpot()
            val controller = InneractiveFullscreenUnitController()
            controller.addContentController(InneractiveFullscreenVideoContentController())
            spot.addUnitController(controller)
            spot.setRequestListener(
                FyberInterstitialListener(floor, context, this, spot, timeoutMs, placementId, adListener)
            )
            spot.requestAd(InneractiveAdRequest(adUnit))
        } catch (_: Throwable) {
            adListener.onAdFailedToLoad(AdsError(code = -1, message = "Internal Error"))
        }
    }

    /**
     * Same full-screen setup. Results are routed to FyberSpotRequestListener2.
     */
    private fun requestRewardedAd(
        adListener: CrackleAdListener,
        context: Context,
        timeoutMs: Int,
        placementId: String,
        adUnit: String,
        floor: Double
    ) {
        try {
            val spot = InneractiveAdSpotManager.get().createSpot()
            val controller = InneractiveFullscreenUnitController()
            controller.addContentController(InneractiveFullscreenVideoContentController())
            spot.addUnitController(controller)
            spot.setRequestListener(
                FyberSpotRequestListener2(floor, context, this, spot, timeoutMs, placementId, adListener)
            )
            spot.requestAd(InneractiveAdRequest(adUnit))
        } catch (_: Throwable) {
            adListener.onAdFailedToLoad(AdsError(code = -1, message = "Internal Error"))
        }
    }

    /**
     * Same full-screen setup. Results are routed to FyberSpotRequestListener3.
     */
    private fun requestRewardedInterstitialAd(
        adListener: CrackleAdListener,
        context: Context,
        timeoutMs: Int,
        placementId: String,
        adUnit: String,
        floor: Double
    ) {
        try {
            val spot = InneractiveAdSpotManager.get().createSpot()
            val controller = InneractiveFullscreenUnitController()
            controller.addContentController(InneractiveFullscreenVideoContentController())
            spot.addUnitController(controller)
            spot.setRequestListener(
                FyberSpotRequestListener3(
                    floor,
                    context,
                    this,
                    spot,
                    timeoutMs,
                    placementId,
                    adListener
                )
            )
            spot.requestAd(InneractiveAdRequest(adUnit))
        } catch (_: Throwable) {
            adListener.onAdFailedToLoad(AdsError(code = -1, message = "Internal Error"))
        }
    }

    /**
     * Delegates to requestWaterfall with only the full-screen listener for failures. The bid,
     * adMarkup and extras arguments take no part in the request. The three full-screen load
     * methods below follow the same pattern.
     */
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        adListener: CrackleAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        cpm: Double,
        bid: Any,
        adMarkup: String,
        waterfallUnitCount: Int,
        extras: Bundle,
        timeoutMs: Int,
        placementId: String
    ) = requestWaterfall(
        adUnitId, cpm, waterfallUnitCount, null, adListener
    ) { ids, floor -> requestAppOpenAd(adListener, context, timeoutMs, placementId, ids, floor) }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        adListener: CrackleAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        cpm: Double,
        bid: Any,
        adMarkup: String,
        waterfallUnitCount: Int,
        extras: Bundle,
        timeoutMs: Int,
        placementId: String
    ) = requestWaterfall(
        adUnitId, cpm, waterfallUnitCount, null, adListener
    ) { ids, floor -> requestInterstitialAd(adListener, context, timeoutMs, placementId, ids, floor) }

    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        adListener: CrackleAdListener,
        rewardListener: CrackleUserRewardListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        cpm: Double,
        bid: Any,
        adMarkup: String,
        waterfallUnitCount: Int,
        extras: Bundle,
        timeoutMs: Int,
        placementId: String
    ) = requestWaterfall(
        adUnitId, cpm, waterfallUnitCount, null, adListener
    ) { ids, floor -> requestRewardedAd(adListener, context, timeoutMs, placementId, ids, floor) }

    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        adListener: CrackleAdListener,
        rewardListener: CrackleUserRewardListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        cpm: Double,
        bid: Any,
        adMarkup: String,
        waterfallUnitCount: Int,
        extras: Bundle,
        timeoutMs: Int,
        placementId: String
    ) = requestWaterfall(
        adUnitId, cpm, waterfallUnitCount, null, adListener
    ) { ids, floor ->
        requestRewardedInterstitialAd(
            adListener, context, timeoutMs, placementId, ids, floor
        )
    }

    /**
     * With isAdaptive the format is forced to Banner2; otherwise the first entry of adType is
     * used. If adType is empty and isAdaptive is false, adType[0] throws IndexOutOfBoundsException
     * before any request starts.
     */
    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adType: List<AdType>,
        adListener: CrackleAdViewAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        cpm: Double,
        bid: Any,
        adMarkup: String,
        waterfallUnitCount: Int,
        impressionCall: () -> Unit,
        extras: Bundle,
        timeoutMs: Int,
        isAdaptive: Boolean,
        placementId: String
    ) = loadAdViewAd(
        context, adUnitId,
        if (isAdaptive) (AdType.Banner2()) else adType[0],
        adListener, onAdImpression, onRevenuePaid, cpm,
        waterfallUnitCount, timeoutMs, placementId
    )

    /**
     * Same format choice as loadBannerAd, but the adaptive case uses AdType.Unified. It also reads
     * adType[0] when isAdaptive is false.
     */
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adType: List<AdType>,
        adListener: CrackleAdViewAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        cpm: Double,
        bid: Any,
        adMarkup: String,
        waterfallUnitCount: Int,
        impressionCall: () -> Unit,
        extras: Bundle,
        timeoutMs: Int,
        isAdaptive: Boolean,
        placementId: String,
        floorPrice: String
    ) = loadAdViewAd(
        context, adUnitId,
        if (isAdaptive) (AdType.Unified()) else adType[0],
        adListener, onAdImpression, onRevenuePaid, cpm,
        waterfallUnitCount, timeoutMs, placementId
    )

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        adListener: CrackleAdViewAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        cpm: Double,
        bid: Any,
        adMarkup: String,
        waterfallUnitCount: Int,
        extras: Bundle,
        timeoutMs: Int,
        placementId: String
    ) {

    }

    /**
     * `ad` must be the InneractiveAdSpot produced by the load path and must report isReady. Any
     * other object, or a spot that is not ready, is reported through onAdFailedToShow.
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        adListener: CrackleAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
        try {
            if (ad is InneractiveAdSpot && ad.isReady) {
                // This cast assumes the spot's selected controller is a full-screen controller. A
                // ClassCastException falls to the catch block and becomes a show failure.
                val display = ad.selectedUnitController as InneractiveFullscreenUnitController
                display.setEventsListener(
                    FyberFullscreenListener2(
                        onRevenuePaid,
                        onAdImpression,
                        adListener,
                        ad
                    )
                )
                // The events listener is set before show(), so the listener is in place before the
                // ad is displayed.
                display.show(activity)
                // onAdDisplayed is posted to the main looper 200 ms after show() returns. It is
                // not tied to any SDK display event, so it fires even if the SDK never displays
                // the ad.
                Handler(Looper.getMainLooper()).postDelayed({
                    adListener.onAdDisplayed()
                }, 200)
            } else
                adListener.onAdFailedToShow(AdsError(code = -1, message = "Internal Error"))
        } catch (_: Throwable) {
            // Catches failures from the cast, listener setup or show().
            adListener.onAdFailedToShow(AdsError(code = -1, message = "Internal Error"))
        }
    }

    /**
     * Same flow as showInterstitialAd, but events go to FyberFullscreenListener.
     */
    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        adListener: CrackleAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
        try {
            if (ad is InneractiveAdSpot && ad.isReady) {
                val display = ad.selectedUnitController as InneractiveFullscreenUnitController
                display.setEventsListener(
                    FyberFullscreenListener(
                        onRevenuePaid,
                        onAdImpression,
                        adListener,
                        ad
                    )
                )
                display.show(activity)
                Handler(Looper.getMainLooper()).postDelayed({
                    adListener.onAdDisplayed()
                }, 200)
            } else
                adListener.onAdFailedToShow(AdsError(code = -1, message = "Internal Error"))
        } catch (_: Throwable) {
            adListener.onAdFailedToShow(AdsError(code = -1, message = "Internal Error"))
        }
    }

    /**
     * Same flow as the interstitial show path, with events going to FyberFullscreenListener3. It
     * additionally registers a reward callback before show().
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        adListener: CrackleAdListener,
        rewardListener: CrackleUserRewardListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
        try {
            if (ad is InneractiveAdSpot && ad.isReady) {
                val display = ad.selectedUnitController as InneractiveFullscreenUnitController
                display.setEventsListener(
                    FyberFullscreenListener3(
                        onRevenuePaid,
                        onAdImpression,
                        adListener,
                        ad
                    )
                )
                // Every rewarded callback from the controller produces a default-constructed
                // CrackleReward. No amount or type from the SDK is passed through.
                display.setRewardedListener {
                    rewardListener.onUserRewarded(CrackleReward())
                }
                display.show(activity)
                Handler(Looper.getMainLooper()).postDelayed({
                    adListener.onAdDisplayed()
                }, 200)
            } else
                adListener.onAdFailedToShow(AdsError(code = -1, message = "Internal Error"))
        } catch (_: Throwable) {
            adListener.onAdFailedToShow(AdsError(code = -1, message = "Internal Error"))
        }
    }

    /**
     * Same as showRewardedAd, except that events go to InneractiveFullscreenListener.
     */
    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        adListener: CrackleAdListener,
        rewardListener: CrackleUserRewardListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
        try {
            if (ad is InneractiveAdSpot && ad.isReady) {
                val display = ad.selectedUnitController as InneractiveFullscreenUnitController
                display.setEventsListener(
                    InneractiveFullscreenListener(
                        onRevenuePaid,
                        onAdImpression,
                        adListener,
                        ad
                    )
                )
                // The reward callback again forwards a default CrackleReward for each SDK reward
                // event.
                display.setRewardedListener {
                    rewardListener.onUserRewarded(CrackleReward())
                }
                display.show(activity)
                Handler(Looper.getMainLooper()).postDelayed({
                    adListener.onAdDisplayed()
                }, 200)
            } else
                adListener.onAdFailedToShow(AdsError(code = -1, message = "Internal Error"))
        } catch (_: Throwable) {
            adListener.onAdFailedToShow(AdsError(code = -1, message = "Internal Error"))
        }
    }

    /**
     * isNativeAdSupported returns false. This returns a new empty FrameLayout regardless of the ad
     * or binder passed in.
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        nativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup = FrameLayout(context)

    /**
     * Also returns a new empty FrameLayout, ignoring the ad, managed view and clickable views.
     */
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        managedView: View?,
        adContainer: ViewGroup,
        loggedType: View?,
        clickableViews: List<View>
    ): ViewGroup = FrameLayout(context)

    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdType,
        cpm: Double,
        useBidFloorSync: Boolean,
        placementId: String,
        bidListener: InAppBidListener
    ) {


    }

    /**
     * Only an InneractiveAdSpot is destroyed. Any other object is skipped by the safe cast without
     * an error.
     */
    override fun destroyBannerAd(ad: Any) {
        // The destroy call runs in an IO-dispatcher coroutine in the process lifecycle scope, so
        // it completes after this method returns.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            (ad as? InneractiveAdSpot)?.destroy()
        }
    }

    override fun destroyNativeAd(ad: CrackleNativeAd) {
    }

    override fun registerWebView(webView: WebView) {

    }

}

/*
 * Adapts the MBridge (Mintegral) SDK to the SSP interface. It reports which formats it handles,
 * starts SDK setup once, and hands bid, load and show requests to loader and listener classes.
 * Init runs on the IO dispatcher, and bids, banner release, app-open shows and every load method
 * that has a body launch on the main dispatcher, all in the process-wide lifecycle scope. Shared
 * state lives in SdkInitState: the init listeners, a started flag, and one blocked flag each for
 * interstitial, rewarded and app open. getBid sets a format's flag, which turns the matching
 * is...Supported check false, and a failed interstitial or rewarded show clears it again.
 */
package ads.crackle

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.mbridge.msdk.nativex.view.BaseMBMediaView
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.widget.MBAdChoice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.BidCallback
import tech.jalvalor.core_sdk.core.SdkConfig4
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Both names refer to the same singleton object, so state changed through one is seen through the
 * other.
 */
typealias MbridgeSspAdapter = CrackleBidAdapter

object CrackleBidAdapter : SSP {

    /**
     * getName returns this text, which is the decimal form of the integer.
     */
    private val SDK_SSP_NAME = 5.toString()

    override fun isCachingSupported(): Boolean = true

    override fun canSetFloorPrice(): Boolean = false

    override fun isBidSupported(): Boolean = true

    override fun getName(): String = SDK_SSP_NAME

    override fun isDefaultAdUnitExists(): Boolean = false

    /**
     * Exactly these ten AdType classes are accepted, and each one has its own branch in
     * toBannerSize; CB and CU take their width and height from the format object itself.
     */
    override fun isBannerAdSupported(adFormat: AdType): Boolean {
        return adFormat is AdType.Banner2 ||
                adFormat is AdType.Unified ||
                adFormat is AdType.LB ||
                adFormat is AdType.LU ||
                adFormat is AdType.CB ||
                adFormat is AdType.CU ||
                adFormat is AdType.LeB ||
                adFormat is AdType.LeU ||
                adFormat is AdType.RB ||
                adFormat is AdType.RU
    }

    /**
     * Reports false from the moment getBid sets the interstitial flag until something clears it,
     * such as the failure path of showInterstitialAd; the rewarded and app-open checks below
     * follow the same rule with their own flags.
     */
    override fun isInterstitialSupported(): Boolean = !SdkInitState.interstitialBlocked.get()

    override fun isRewardedSupported(): Boolean = !SdkInitState.rewardedBlocked.get()

    override fun isRewardedInterstitialSupported(): Boolean = false

    override fun isAppOpenSupported(): Boolean = !SdkInitState.appOpenBlocked.get()

    override fun isNativeAdSupported(): Boolean = true

    override fun init(
        context: Context, appKey: String, crackleInitializationInfo: SdkConfig4,
        onComplete: () -> Unit
    ) {
        // The callback is stored before the started check, so a caller that arrives while setup is
        // already running still has its onComplete queued, even though it starts nothing itself.
        SdkInitState.initListeners.add(onComplete)
        if (SdkInitState.initStarted.get()) return

        // The flag is set before the launch, so any later init call returns at the check above
        // while the first setup is still running.
        SdkInitState.initStarted.set(true)
        // Setup runs on IO inside the process lifecycle scope, so the caller is not blocked and
        // the work is not tied to any Activity.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            CrackleKeyInitializer(context, crackleInitializationInfo).initialize()
        }
    }

    override fun loadBannerAd(
        context: Context, adUnitId: String,
        adFormat: List<AdType>,
        crackleAdViewAdListener: CrackleAdViewAdListener, onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        adMarkup: String,
        sspMultiplier: Int,
        onAdUnitLoadFailure: () -> Unit,
        extras: Bundle,
        timeoutMs: Int,
        useDefaultConfig: Boolean,
        placementId: String
    ) {
        // With useDefaultConfig the list is ignored and Banner2 (320x50) is used. Otherwise adFormat
        // must be non-empty or adFormat[0] throws.
        val selectedFormat =
            if (useDefaultConfig) AdType.Banner2() else adFormat[0]

        // selectedFormat is resolved before the launch, so an empty format list throws in the
        // caller rather than inside the coroutine.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            BannerBidLoader(
                floorPrice, timeoutMs, context, bid, adUnitId,
                placementId, onAdImpression, onRevenuePaid, selectedFormat, crackleAdViewAdListener, this@CrackleBidAdapter
            )
        }
    }

    override fun loadInterstitialAd(
        context: Context, adUnitId: String,
        crackleAdListener: CrackleAdListener, onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        adMarkup: String,
        sspMultiplier: Int,
        extras: Bundle,
        timeoutMs: Int,
        placementId: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            mintegralInterstitialLoader(
                floorPrice, timeoutMs, context, bid, adUnitId,
                placementId, onRevenuePaid, crackleAdListener, this@CrackleBidAdapter
            )

        }
    }

    override fun loadRewardedAd(
        context: Context, adUnitId: String,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        adMarkup: String,
        sspMultiplier: Int,
        extras: Bundle,
        timeoutMs: Int,
        placementId: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            MintegralRewardedBidLoader(
                floorPrice, timeoutMs, context, bid, adUnitId,
                placementId, onRevenuePaid, crackleAdListener, this@CrackleBidAdapter
            ).load()

        }
    }

    /**
     * isRewardedInterstitialSupported reports false for this format, and this method returns
     * without calling any listener.
     */
    override fun loadRewardedInterstitialAd(
        context: Context, adUnitId: String,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        adMarkup: String,
        sspMultiplier: Int,
        extras: Bundle,
        timeoutMs: Int,
        placementId: String
    ) {
    }

    override fun loadAppOpenAd(
        context: Context, adUnitId: String,
        crackleAdListener: CrackleAdListener, onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        adMarkup: String,
        sspMultiplier: Int,
        extras: Bundle,
        timeoutMs: Int,
        placementId: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            MintegralSplashLoader(
                floorPrice, timeoutMs, context, bid, adUnitId,
                placementId, onRevenuePaid, crackleAdListener, this@CrackleBidAdapter
            ).load()

        }
    }

    override fun loadNativeAd(
        context: Context, adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener, onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        adMarkup: String,
        sspMultiplier: Int,
        extras: Bundle,
        timeoutMs: Int,
        placementId: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Native requests always use the NativeAd2 format and ignore any format list.
            MintegralBidLoader(
                floorPrice, timeoutMs, context, bid, adUnitId,
                placementId, onAdImpression, onRevenuePaid, AdType.NativeAd2, crackleAdViewAdListener, this@CrackleBidAdapter
            ).load()
        }
    }

    override fun loadUnifiedAd(
        context: Context, adUnitId: String,
        adFormat: List<AdType>,
        crackleAdViewAdListener: CrackleAdViewAdListener, onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        floorPrice: Double,
        bid: Any, adMarkup: String,
        sspMultiplier: Int, onAdUnitLoadFailure: () -> Unit,
        extras: Bundle, timeoutMs: Int,
        useDefaultConfig: Boolean, placementId: String,
        additionalData: String
    ) {

        // A non-empty additionalData switches to MintegralBidLoader and is passed where the ad
        // unit id normally goes. useDefaultConfig is not consulted on this path, so adFormat must
        // hold at least one entry.
        if (additionalData.isNotEmpty()) {
            val selectedFormat = adFormat[0]

            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                MintegralBidLoader(
                    floorPrice, timeoutMs, context, bid, additionalData,
                    placementId, onAdImpression, onRevenuePaid, selectedFormat, crackleAdViewAdListener, this@CrackleBidAdapter
                ).load()
            }
        } else {
            // The default here is Unified, which toBannerSize maps to the same 320x50 size as Banner2.
            val selectedFormat =
                if (useDefaultConfig) AdType.Unified() else adFormat[0]

            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                BannerBidLoader(
                    floorPrice, timeoutMs, context, bid, adUnitId,
                    placementId, onAdImpression, onRevenuePaid, selectedFormat, crackleAdViewAdListener, this@CrackleBidAdapter
                )
            }
        }
    }

    override fun getBid(
        context: Context, adUnitId: String,
        adFormat: AdType, floorPrice: Double,
        useDefaultConfig: Boolean, placementId: String,
        crackleInAppListener: BidCallback
    ) {
        // The flag is set before the request launches, so the matching isInterstitialSupported,
        // isRewardedSupported or isAppOpenSupported check already returns false when getBid
        // returns. For banner, native and other formats setFormatBlocked does nothing.
        setFormatBlocked(adFormat, true)

        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // useDefaultConfig is passed on unchanged here instead of being resolved into a
            // format, as the load methods do.
            bidRequest(
                adUnitId, floorPrice, adFormat, useDefaultConfig, this@CrackleBidAdapter, crackleInAppListener, placementId, context
            )
        }
    }

    override fun destroyBannerAd(any: Any) {
        // The value from ReleaseBannerCoroutine is cast to a suspend function with a
        // CoroutineScope receiver and called with the launched coroutine's scope, so the release
        // runs on the main thread.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            (ReleaseBannerCoroutine(any, null) as suspend CoroutineScope.() -> Unit).invoke(this)
        }
    }

    override fun destroyNativeAd(ad: CrackleNativeAd) {
        // Any exception from the cast or from bidRelease is swallowed. A handler of another type
        // is left alone because as? yields null.
        runCatching {
            val bidHandler = ad.bidHandler as? MBBidNativeHandler

            bidHandler?.bidRelease()
        }
    }

    /**
     * Code -1 with the text Internal Error; showRewardedAd reports this error, and
     * showInterstitialAd builds an equal one inline.
     */
    internal fun createInternalError() = AdsError(-1, "Internal Error")

    /**
     * For example, LB gives type 1 at 320x90, RB gives type 2 at 300x250, and a CB carrying w=468
     * and h=60 gives type 5 at 468x60. Any format not listed falls to the else branch and gets the
     * same 320x50 as Banner2.
     */
    internal fun toBannerSize(adFormat: AdType): BannerSize {
        // The first argument is the Mintegral banner size type
        val size = when (adFormat) {
            is AdType.Banner2, is AdType.Unified -> BannerSize(
                4,
                320,
                50
            )

            is AdType.LB, is AdType.LU -> BannerSize(
                1,
                320,
                90
            )

            // These two branches match RB/RU and LeB/LeU by equality, while the other branches use
            // type checks.
            AdType.RB, AdType.RU -> BannerSize(
                2, 300, 250
            )

            AdType.LeB, AdType.LeU -> BannerSize(
                3,
                728, 90
            )

            is AdType.CB -> BannerSize(
                5,
                adFormat.w, adFormat.h
            )

            is AdType.CU -> BannerSize(
                5,
                adFormat.w, adFormat.h
            )

            else -> BannerSize(
                4,
                320, 50
            )
        }

        return size
    }

    /**
     * Formats other than Interstitial2, Rewarded2 and AO have no blocked flag, so the call does nothing for them.
     */
    internal fun setFormatBlocked(adType: AdType, blocked: Boolean) {
        when (adType) {
            is AdType.Interstitial2 -> SdkInitState.interstitialBlocked.set(blocked)
            is AdType.Rewarded2 -> SdkInitState.rewardedBlocked.set(blocked)

            is AdType.AO -> SdkInitState.appOpenBlocked.set(blocked)
            else -> {}
        }
    }

    override fun registerWebView(webView: WebView) {
    }

    /**
     * The container and clickable views are registered only when the ad is a Campaign and the
     * handler is an MBBidNativeHandler. The returned view is a new empty FrameLayout in every
     * case, including when registration throws, so the ad lives in the container the caller passed
     * in.
     */
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        adMediaView: View?, container: ViewGroup,
        starRatingView: View?,
        clickableViews: List<View>
    ): ViewGroup = runCatching {
        val nativeAd = ad.ad

        val loader = ad.bidHandler
        if (nativeAd is Campaign && loader is MBBidNativeHandler) {
            loader.registerView(container, clickableViews, nativeAd)
        }

        FrameLayout(context)
    }.getOrElse { FrameLayout(context) }

    /**
     * Each optional part is bound only when its binder id is not -1. Each part sits in its own
     * runCatching or try, so a missing view or bad field in one part does not stop the others. The
     * cast to MBBidNativeHandler is unchecked: a handler of another type throws, and the outer
     * getOrElse then returns an empty FrameLayout.
     */
    override fun showNativeAd(
        context: Context, ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup = runCatching {
        val nativeAd = ad.ad

        val loader = ad.bidHandler as MBBidNativeHandler
        var nativeAdView: ViewGroup
        // An ad that is not a Campaign skips all binding and yields an empty FrameLayout.
        if (nativeAd is Campaign) {
            nativeAdView = FrameLayout(context)
            nativeAdView.setLayoutParams(
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            // Because the parent is null, layout params on the layout's root element are ignored.
            // The view gets FrameLayout's default params when it is added to nativeAdView at the
            // end.
            val adView: View =
                LayoutInflater.from(context).inflate(crackleNativeAdViewBinder.layoutResourceId, null)

            // The choices view is bound to this Campaign and replaces whatever the placeholder
            // group already held.
            if (crackleNativeAdViewBinder.optionsContentViewGroupId != -1) {
                val mbAdChoice = MBAdChoice(context)

                mbAdChoice.setCampaign(nativeAd)

                val optionsContentView =
                    adView.findViewById<ViewGroup>(crackleNativeAdViewBinder.optionsContentViewGroupId)
                optionsContentView?.removeAllViews()
                optionsContentView?.addView(mbAdChoice)
            }

            if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) runCatching {
                val mediaContentView =
                    adView.findViewById<FrameLayout>(crackleNativeAdViewBinder.mediaContentViewGroupId)

                // Media is chosen in this order: a non-zero videoLength gets an MBMediaView.
                // Otherwise a non-empty imageUrl gets an ImageView that is attached at once and
                // filled later by imageLoadTask on IO. Otherwise bigDrawable is set directly. If
                // none of these applies, the container keeps its current children.
                if (nativeAd.videoLength != 0) {
                    val mediaView: BaseMBMediaView = MBMediaView(context)
                    mediaView.setNativeAd(nativeAd)

                    mediaContentView?.removeAllViews()
                    mediaContentView?.addView(mediaView)
                } else if (nativeAd.imageUrl.isNotEmpty()) {
                    val imageView = ImageView(context)
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                        imageLoadTask(nativeAd.imageUrl, imageView)
                    }

                    mediaContentView.removeAllViews()
                    mediaContentView.addView(imageView)
                } else if (nativeAd.bigDrawable != null) {
                    val imageView = ImageView(context)
                    imageView.setImageDrawable(nativeAd.bigDrawable)

                    mediaContentView.removeAllViews()
                    mediaContentView.addView(imageView)
                }

                // The media container is registered whichever branch ran, including when no branch
                // added a view.
                loader.registerView(mediaContentView, nativeAd)
            }

            // When an icon exists, the whole nativeAdView is registered rather than only the icon.
            // Without iconUrl or iconDrawable the icon is hidden and nothing is registered here.
            // Any exception in this part is caught and ignored.
            if (crackleNativeAdViewBinder.iconImageViewId != -1) try {
                val iconImageView =
                    adView.findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)

                if (nativeAd.iconUrl.isNotEmpty()) {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                        imageLoadTask(nativeAd.iconUrl, iconImageView)
                    }
                    loader.registerView(nativeAdView, nativeAd)
                } else if (nativeAd.iconDrawable != null) {
                    iconImageView.setImageDrawable(nativeAd.iconDrawable)
                    loader.registerView(nativeAdView, nativeAd)
                } else iconImageView.visibility = View.GONE
            } catch (e: Exception) {
            }

            if (crackleNativeAdViewBinder.starRatingContentViewGroupId != -1) runCatching {
                val mStarRatingView =
                    adView.findViewById<ViewGroup>(crackleNativeAdViewBinder.starRatingContentViewGroupId)
                val rating = nativeAd.rating.toFloat()

                // Only ratings from 3 to 5 inclusive are drawn; for example, 4.5 shows four and a
                // half of five stars. A rating of 2.9, or any value above 5, hides the whole
                // group.
                if (rating in 3f..5f) {
                    var ratingView = RatingBar(context, null, android.R.attr.ratingBarStyleSmall)
                    ratingView.setNumStars(5)
                    ratingView.setRating(nativeAd.rating.toFloat())

                    mStarRatingView.removeAllViews()
                    mStarRatingView.addView(ratingView)

                    loader.registerView(mStarRatingView, nativeAd)
                } else {
                    mStarRatingView.visibility = View.GONE
                }
            }

            if (crackleNativeAdViewBinder.headlineTextViewId != -1) runCatching {
                val headlineText =
                    adView.findViewById<TextView>(crackleNativeAdViewBinder.headlineTextViewId)
                // An empty appName hides the headline. Otherwise the view gets the text and is
                // registered with the handler.
                if (nativeAd.appName.isEmpty()) {
                    headlineText.visibility = View.GONE
                } else {
                    headlineText.text = nativeAd.appName

                    loader.registerView(headlineText, nativeAd)
                }
            }

            // Same rule as the headline, using appDesc for the text.
            if (crackleNativeAdViewBinder.bodyTextViewId != -1) runCatching {
                val bodyText = adView.findViewById<TextView>(crackleNativeAdViewBinder.bodyTextViewId)
                if (nativeAd.appDesc.isEmpty()) {
                    bodyText.visibility = View.GONE
                } else {
                    bodyText.text = nativeAd.appDesc

                    loader.registerView(bodyText, nativeAd)
                }
            }

            if (crackleNativeAdViewBinder.callToActionButtonId != -1) runCatching {
                val ctaButton =
                    adView.findViewById<TextView>(crackleNativeAdViewBinder.callToActionButtonId)

                val action = nativeAd.adCall
                // adCall may be null; a null or empty value hides the button instead of
                // registering it.
                if (!action.isNullOrEmpty()) {
                    ctaButton.text = nativeAd.adCall

                    loader.registerView(ctaButton, nativeAd)
                } else {
                    ctaButton.visibility = View.GONE
                }
            }

            if (crackleNativeAdViewBinder.advertiserTextViewId != -1) runCatching {
                val attributionText =
                    adView.findViewById<TextView>(crackleNativeAdViewBinder.advertiserTextViewId)
                // The advertiser view is hidden whenever its id is given; no Campaign field is
                // ever shown there.
                attributionText.visibility = View.GONE
            }

            // The inflated layout is attached only after every part has been bound and registered.
            nativeAdView.removeAllViews()
            nativeAdView.addView(adView)
        } else nativeAdView = FrameLayout(context)

        nativeAdView
    }.getOrElse { FrameLayout(context) }

    override fun showAppOpenAd(
        activity: Activity, ad: Any,
        crackleAdListener: CrackleAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
        // Showing is done on the main dispatcher. onRevenuePaid is not passed to the routine.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            SplashShowRoutine.show(
                ad, activity, crackleAdListener, this@CrackleBidAdapter, onAdImpression
            )
        }
    }

    override fun showInterstitialAd(
        activity: Activity, ad: Any,
        crackleAdListener: CrackleAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
        runCatching {
            val adLoader = ad as? MBBidNewInterstitialHandler

            if (adLoader != null) {
                // The listener is attached before showFromBid, so it is already in place when the
                // show starts.
                adLoader.setInterstitialVideoListener(
                    MintegralInterstitialListener(adLoader, onAdImpression, crackleAdListener)
                )

                adLoader.showFromBid()
                // Because runCatching is inline, this return leaves showInterstitialAd itself. The
                // failure lines below therefore run only for a wrong ad type or when setup or
                // showFromBid throws.
                return
            }
        }

        // Reached when the ad is not an MBBidNewInterstitialHandler or when setup or showFromBid
        // throws. The format is unblocked and the failure goes to crackleAdListener.
        SdkInitState.interstitialBlocked.set(false)

        val error = AdsError(-1, "Internal Error")
        crackleAdListener.onAdFailedToShow(error)
    }

    override fun showRewardedAd(
        activity: Activity, ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
        runCatching {
            val rewardHandler = ad as? MBBidRewardVideoHandler

            if (rewardHandler != null) {
                // The handler receives two listeners: one built around crackleAdListener and
                // onAdImpression, and a wrapper around crackleUserRewardListener.
                rewardHandler.hookRewardVideo(RewardVideoAdListener(
                        rewardHandler, onAdImpression, crackleAdListener
                    ), RewardListenerWrapper(crackleUserRewardListener)
                )

                rewardHandler.showFromBid()
                // As in showInterstitialAd, this return exits showRewardedAd, so the failure path
                // is skipped after a show that starts normally.
                return
            }
        }

        // Reached for a wrong ad type or any exception. The rewarded flag is cleared, so
        // isRewardedSupported reports true again, and the createInternalError result goes to
        // onAdFailedToShow.
        SdkInitState.rewardedBlocked.set(false)

        val error = createInternalError()
        crackleAdListener.onAdFailedToShow(error)
    }

    override fun showRewardedInterstitialAd(
        activity: Activity, ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
    }


}

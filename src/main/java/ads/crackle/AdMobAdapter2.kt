/*
 * Connects the Google Mobile Ads SDK (Ad Manager request classes) to the SSP interface. It reports
 * which formats it serves and starts SDK setup. Each load is handed to a task or loader launched
 * on the main thread in the process lifecycle scope. Full-screen ads are shown by casting the
 * opaque ad object back to its Google type, and native ads are bound into a layout described by a
 * view binder or into views the caller passes in. buildAdRequest reads initializationInfo, which
 * init replaces, so requests built before init carry default SdkConfig4 values. Errors are
 * swallowed and come back as an internal AdsError or an empty FrameLayout.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.BidCallback
import tech.jalvalor.core_sdk.core.SdkConfig4
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import kotlin.math.abs
import kotlin.random.Random

/**
 * Lets callers refer to this same singleton under the AdMobSspAdapter name; it is not a separate
 * object.
 */
typealias AdMobSspAdapter = AdMobAdapter2

/**
 * Wrapper for handling AdMob SDK interactions.
 */
object AdMobAdapter2 : SSP {

    /**
     * Config shared by every request: buildAdRequest reads its version, userId, verbose and
     * enabled fields. It holds a default-constructed SdkConfig4 until init assigns the caller's
     * config.
     */
    var initializationInfo: SdkConfig4 = SdkConfig4()

    /**
     * buildNativeAd stamps this same value into every CrackleNativeAd it creates, so the two must
     * stay equal.
     */
    override fun getName() = "3"

    /**
     * Claims every banner format; getAdSizes maps the types it knows to sizes and falls back to a
     * standard banner for the rest.
     */
    override fun isBannerAdSupported(adFormat: AdType) = true

    override fun isInterstitialSupported() = true

    override fun isRewardedSupported() = true

    override fun isRewardedInterstitialSupported() = true

    override fun isNativeAdSupported() = true

    override fun isAppOpenSupported() = true

    override fun isDefaultAdUnitExists() = true

    /**
     * Bidding is reported as unsupported, and getBid returns without calling its callback, so
     * callers should check this flag before asking for a bid.
     */
    override fun isBidSupported() = false

    /**
     * A floor price is passed on only as the ct custom-targeting value written in buildAdRequest.
     */
    override fun canSetFloorPrice() = true

    override fun isCachingSupported() = true

    override fun registerWebView(webView: WebView) {
        // Delegates straight to the Mobile Ads SDK; nothing in this adapter keeps track of the
        // registered WebView.
        MobileAds.registerWebView(webView)
    }

    override fun init(
        context: Context,
        appKey: String,
        crackleInitializationInfo: SdkConfig4,
        initComplete: () -> Unit
    ) {
        // Stored before the launch, so any request built from here on already reads the new
        // version, userId and consent flags, even while SDK setup is still running on the IO
        // dispatcher.
        initializationInfo = crackleInitializationInfo
        // Setup runs on Dispatchers.IO in the process-wide lifecycle scope rather than an Activity
        // scope, so closing a screen does not cancel it. init returns at once, and initComplete is
        // passed to InitMobileAdsTask instead of being invoked here.
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.IO,
            block = InitMobileAdsTask(context, crackleInitializationInfo, initComplete, null) as suspend CoroutineScope.() -> Unit
        )
    }

    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdType,
        floorPrice: Double,
        enableRefresh: Boolean,
        placementId: String,
        crackleInAppListener: BidCallback
    ) {
        // Returns immediately without producing a bid or calling crackleInAppListener, consistent
        // with isBidSupported returning false.
        return
    }

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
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
        // Loading starts on Dispatchers.Main in the process lifecycle scope, and this method
        // returns before the ad is loaded. The outcome reaches crackleAdListener only through
        // LoadAppOpenAdTask. The other full-screen loads below follow the same pattern with their
        // own task classes.
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = LoadAppOpenAdTask(
                floorPrice,
                timeoutMs,
                context,
                extras,
                adUnitId,
                adMarkup,
                placementId,
                null,
                onRevenuePaid,
                crackleAdListener,
                this@AdMobAdapter2
            ) as suspend CoroutineScope.() -> Unit
        )
    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdType>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        adMarkup: String,
        sspMultiplier: Int,
        refreshOnSuccess: () -> Unit,
        extras: Bundle,
        timeoutMs: Int,
        enableRefresh: Boolean,
        placementId: String
    ) {
        // Unlike the full-screen loads, the banner path builds an AdManagerNativeLoader inside the
        // coroutine and calls its load. It passes the whole adFormat list along with both
        // onRevenuePaid and onAdImpression.
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = { AdManagerNativeLoader(
                adFormat,
                this@AdMobAdapter2,
                floorPrice,
                adMarkup,
                extras,
                context,
                adUnitId,
                crackleAdViewAdListener,
                timeoutMs,
                placementId,
                onRevenuePaid,
                onAdImpression
            ).load() }
        )
    }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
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
        // showInterstitialAd accepts only an AdManagerInterstitialAd as its ad, so whatever this
        // load hands back to the caller must be that type.
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = LoadAdManagerInterstitialCoroutine(
                floorPrice,
                timeoutMs,
                context,
                extras,
                adUnitId,
                adMarkup,
                placementId,
                null,
                onRevenuePaid,
                crackleAdListener,
                this@AdMobAdapter2
            ) as suspend CoroutineScope.() -> Unit
        )
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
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
        // with makes AdMobNativeLoader the receiver scope so load can be called on this adapter.
        // The only paths back to the caller given here are crackleAdViewAdListener and the two
        // callbacks.
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = { with(AdMobNativeLoader) { this@AdMobAdapter2.load(
                context, adUnitId, floorPrice, adMarkup, extras, crackleAdViewAdListener, timeoutMs, placementId, onRevenuePaid, onAdImpression
            ) } }
        )
    }

    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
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
        // showRewardedAd later casts the delivered ad to RewardedAd. crackleUserRewardListener is
        // not given to the load task; reward delivery is wired only at show time in showRewarded.
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = LoadRewardedAdTask(
                floorPrice,
                timeoutMs,
                context,
                extras,
                adUnitId,
                adMarkup,
                placementId,
                null,
                onRevenuePaid,
                crackleAdListener,
                this@AdMobAdapter2
            ) as suspend CoroutineScope.() -> Unit
        )
    }

    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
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
        // Same as the rewarded load, but with LoadRewardedInterstitialAdTask;
        // showRewardedInterstitialAd requires the result to be a RewardedInterstitialAd.
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = LoadRewardedInterstitialAdTask(
                floorPrice,
                timeoutMs,
                context,
                extras,
                adUnitId,
                adMarkup,
                placementId,
                null,
                onRevenuePaid,
                crackleAdListener,
                this@AdMobAdapter2
            ) as suspend CoroutineScope.() -> Unit
        )
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdType>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        floorPrice: Double,
        bid: Any,
        adMarkup: String,
        sspMultiplier: Int,
        refreshOnSuccess: () -> Unit,
        extras: Bundle,
        timeoutMs: Int,
        enableRefresh: Boolean,
        placementId: String,
        medium: String
    ) {
        // Unified requests go to AdManagerLoadRoutine.loadAd with the same arguments the banner
        // path gives AdManagerNativeLoader.
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = { AdManagerLoadRoutine.loadAd(
                adFormat,
                this@AdMobAdapter2,
                floorPrice,
                adMarkup,
                extras,
                context,
                adUnitId,
                crackleAdViewAdListener,
                timeoutMs,
                placementId,
                onRevenuePaid,
                onAdImpression
            ) }
        )
    }

    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
        // The cast sits inside the try. A wrong ad type raises ClassCastException, which is
        // caught, and the code below then reports onAdFailedToShow with the -1 internal error
        // instead of crashing.
        try {
            val interstitialAd = ad as AdManagerInterstitialAd
            // runOnUiThread runs the block at once when the caller is already on the UI thread, so
            // a failure in show is then caught here too. When called from another thread, the
            // block is posted and its exceptions fall outside this try.
            activity.runOnUiThread {
                showInterstitial(interstitialAd, activity, crackleAdListener, onAdImpression)
            }
            // Skips the failure report; this is reached only after the cast succeeded and the show
            // was run or scheduled.
            return
        } catch (_: Throwable) {
        }
        crackleAdListener.onAdFailedToShow(createInternalError())
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
        // Same cast-then-show guard as showInterstitialAd, here requiring an AppOpenAd.
        try {
            val appOpenAd = ad as AppOpenAd
            activity.runOnUiThread {
                showAppOpen(appOpenAd, activity, crackleAdListener, onAdImpression)
            }
            return
        } catch (_: Throwable) {
        }
        crackleAdListener.onAdFailedToShow(createInternalError())
    }

    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
        // Same guard again, requiring a RewardedAd; the reward listener is handed on to
        // showRewarded.
        try {
            val rewardedAd = ad as RewardedAd
            activity.runOnUiThread {
                showRewarded(rewardedAd, activity, crackleAdListener, onAdImpression, crackleUserRewardListener)
            }
            return
        } catch (_: Throwable) {
        }
        crackleAdListener.onAdFailedToShow(createInternalError())
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdImpression: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) {
        // Same guard, requiring a RewardedInterstitialAd.
        try {
            val rewardedInterstitialAd = ad as RewardedInterstitialAd
            activity.runOnUiThread {
                showRewardedInterstitial(
                    rewardedInterstitialAd,
                    activity,
                    crackleAdListener,
                    onAdImpression,
                    crackleUserRewardListener
                )
            }
            return
        } catch (_: Throwable) {
        }
        crackleAdListener.onAdFailedToShow(createInternalError())
    }

    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        // Any failure outside the per-asset blocks ends in the empty FrameLayout returned at the
        // bottom. So does an ad whose wrapped object is not a NativeAd.
        try {
            val nativeAd = ad.ad
            if (nativeAd is NativeAd) {
                // view is the NativeAdView that registers asset views with the SDK and wraps the
                // publisher layout. media is created up front but is attached only if the ad has
                // media content.
                val view = NativeAdView(context)
                val media = MediaView(context)
                val inflater = LayoutInflater.from(context)
                // Inflated with a null root, so the layout_ attributes on the layout's own root
                // are dropped.
                val adLayout =
                    inflater.inflate(crackleNativeAdViewBinder.layoutResourceId, null)
                // Each asset sits in its own try, so a missing id, a view of the wrong class or a
                // null lookup loses only that asset. An id of -1 means the binder has no view for
                // it. Assets the ad lacks are set INVISIBLE, which keeps their space in the
                // layout, and they are not registered.
                try {
                    if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                        val headline = adLayout.findViewById<TextView>(crackleNativeAdViewBinder.headlineTextViewId)
                        if (nativeAd.headline != null) {
                            headline.text = nativeAd.headline
                            view.headlineView = headline
                        } else headline.visibility = View.INVISIBLE
                    }
                } catch (_: Throwable) {
                }
                try {
                    if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                        // Looked up as a plain View. A non-text view is registered as it is, and a
                        // TextView also gets the call-to-action text. Either one is hidden when
                        // the ad has no call to action.
                        val cta = adLayout.findViewById<View>(crackleNativeAdViewBinder.callToActionButtonId)
                        if (cta !is TextView && nativeAd.callToAction != null) {
                            view.callToActionView = cta
                        } else if (cta is TextView && nativeAd.callToAction != null) {
                            cta.text = nativeAd.callToAction
                            view.callToActionView = cta
                        } else {
                            cta.visibility = View.INVISIBLE
                        }
                    }
                } catch (_: Throwable) {
                }
                try {
                    if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                        val adParentGroup =
                            adLayout.findViewById<ViewGroup>(crackleNativeAdViewBinder.mediaContentViewGroupId)
                        // The MediaView is added to the binder's group and registered as
                        // mediaView. If the group id is not found, ?. skips addView, but the
                        // MediaView is still registered.
                        if (nativeAd.mediaContent != null) {
                            media.mediaContent = nativeAd.mediaContent!!
                            adParentGroup?.addView(media)
                            view.mediaView = media
                        } else {
                            // With no media content the group is hidden. A null group here throws,
                            // and the surrounding catch swallows it.
                            adParentGroup.visibility = View.INVISIBLE
                        }
                    }
                } catch (_: Throwable) {
                }
                try {
                    if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                        val body = adLayout.findViewById<TextView>(crackleNativeAdViewBinder.bodyTextViewId)
                        if (nativeAd.body != null) {
                            body.text = nativeAd.body
                            view.bodyView = body
                        } else body.visibility = View.INVISIBLE
                    }
                } catch (_: Throwable) {
                }
                try {
                    if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                        val icon = adLayout.findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)
                        if (nativeAd.icon != null) {
                            icon.setImageDrawable(nativeAd.icon?.drawable)
                            view.iconView = icon
                        } else icon.visibility = View.INVISIBLE
                    }
                } catch (_: Throwable) {
                }
                try {
                    // Above the threshold, a new five-star RatingBar with the exact value is added
                    // to the group, for example 4.5. The group, not the bar, is registered as
                    // starRatingView. The layout is inflated fresh on each call, so a bar is never
                    // added twice to the same group.
                    if (crackleNativeAdViewBinder.starRatingContentViewGroupId != -1 && nativeAd.starRating != null) {
                        val ratingViewGroup =
                            adLayout.findViewById<ViewGroup>(crackleNativeAdViewBinder.starRatingContentViewGroupId)
                        val rating = nativeAd.starRating
                        if (rating != null) {
                            val ratingFloat = rating.toFloat()
                            // Ratings of four stars or less are hidden
                            if (ratingFloat <= 4f) {
                                ratingViewGroup.visibility = View.INVISIBLE
                            } else {
                                ratingViewGroup.visibility = View.VISIBLE
                                val ratingBar = RatingBar(context).apply {
                                    numStars = 5
                                    this.rating = ratingFloat
                                }
                                ratingViewGroup.addView(ratingBar)
                                view.starRatingView = ratingViewGroup
                            }
                        } else ratingViewGroup.visibility = View.INVISIBLE
                    }
                } catch (_: Throwable) {
                }
                try {
                    // One view id serves two assets. A non-empty store name wins and registers the
                    // view as storeView. Only otherwise is the advertiser name tried, which
                    // registers the same view as advertiserView. For example, an empty store and
                    // an advertiser of X shows X.
                    if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                        val store = adLayout.findViewById<TextView>(crackleNativeAdViewBinder.advertiserTextViewId)
                        if (nativeAd.store != null && nativeAd.store!!.isNotEmpty()) {
                            store.text = nativeAd.store
                            view.storeView = store
                        } else {
                            val advertiserView =
                                adLayout.findViewById<TextView>(crackleNativeAdViewBinder.advertiserTextViewId)
                            if (nativeAd.advertiser != null && nativeAd.advertiser!!.isNotEmpty()) {
                                advertiserView.text = nativeAd.advertiser
                                view.advertiserView = advertiserView
                            } else advertiserView.visibility = View.INVISIBLE
                        }
                    }
                } catch (_: Throwable) {
                }
                // Assigned after all asset views are registered, so the SDK sees the complete set.
                // The inflated layout then becomes the only child of the NativeAdView.
                view.nativeAd = nativeAd
                view.removeAllViews()
                view.addView(adLayout)
                return view
            }
        } catch (_: Throwable) {
        }
        // Returned for any failure or non-NativeAd, so callers get a ViewGroup back instead of an
        // exception.
        return FrameLayout(context)
    }

    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        maxNativeAdView: View?,
        container: ViewGroup,
        maxView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        // Works in two modes. With maxNativeAdView, the caller's prebuilt view is wrapped and
        // clickableViews is read by position. Without it, clickableViews are matched by tag, and
        // maxView is moved from its parent into a new NativeAdView.
        try {
            val nativeAd = ad.ad
            if (nativeAd is NativeAd) {
                val nativeAdView = NativeAdView(container.context)
                // The positional mapping needs at least five clickable views: 0 icon, 1 headline,
                // 2 advertiser, 3 body, 4 call to action. Fewer entries throw
                // IndexOutOfBoundsException, and the method falls through to the empty
                // FrameLayout.
                if (maxNativeAdView != null) {
                    nativeAdView.addView(maxNativeAdView)
                    nativeAdView.iconView = clickableViews[0]
                    nativeAdView.headlineView = clickableViews[1]
                    nativeAdView.advertiserView = clickableViews[2]
                    nativeAdView.bodyView = clickableViews[3]
                    nativeAdView.callToActionView = clickableViews[4]
                    // maxView is registered by type: a MediaView becomes mediaView, an ImageView
                    // becomes imageView, and any other view is not registered.
                    when (maxView) {
                        is MediaView -> nativeAdView.mediaView = maxView
                        is ImageView -> nativeAdView.imageView = maxView
                    }
                    nativeAdView.nativeAd = nativeAd
                } else {
                    // Each clickable view carries its asset type as an integer tag
                    for (clickableView in clickableViews) {
                        // Untagged views are skipped. A tag that is not an Int throws
                        // ClassCastException and sends the whole method to the empty FrameLayout.
                        // Tags 3, 1, 8, 4 and 5 map to icon, headline, advertiser, body and call
                        // to action; other Int values are ignored.
                        val type = (clickableView.tag ?: continue) as Int
                        when (type) {
                            3 -> nativeAdView.iconView = clickableView
                            1 -> nativeAdView.headlineView = clickableView
                            8 -> nativeAdView.advertiserView = clickableView
                            4 -> nativeAdView.bodyView = clickableView
                            5 -> nativeAdView.callToActionView = clickableView
                        }
                    }
                    // Only a maxView that already sits in a ViewGroup is moved. Otherwise the
                    // NativeAdView is returned with its clickable views registered but with no
                    // nativeAd assigned.
                    if (maxView != null) {
                        if (maxView.parent != null && maxView.parent is ViewGroup) {
                            val parentViewGroup = maxView.parent as ViewGroup
                            parentViewGroup.removeView(maxView)

                            // A RelativeLayout or FrameLayout parent takes the NativeAdView
                            // directly with MATCH_PARENT params. Any other parent gets a
                            // NativeAdView that is measured and laid out by hand before it is
                            // added.
                            val shouldDetachAdView =
                                parentViewGroup is RelativeLayout || parentViewGroup is FrameLayout

                            // For other parents, a MediaView that already holds video is not moved
                            // into the NativeAdView. A BlankMediaView is added in its place, and
                            // the detached maxView is given this ad's media content. Media without
                            // video, image views and the RelativeLayout or FrameLayout case all
                            // move maxView itself.
                            val viewToAdd: View = if (!shouldDetachAdView && maxView is MediaView) {
                                if (maxView.mediaContent?.hasVideoContent() == true) {
                                    val blankView = BlankMediaView(container.context)

                                    maxView.setMediaContent(nativeAd.mediaContent)
                                    blankView
                                } else maxView

                            } else maxView
                            nativeAdView.addView(viewToAdd, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

                            when (viewToAdd) {
                                is MediaView -> nativeAdView.mediaView = viewToAdd
                                is ImageView -> nativeAdView.imageView = viewToAdd
                            }
                            nativeAdView.nativeAd = nativeAd
                            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            if (shouldDetachAdView) {
                                parentViewGroup.addView(nativeAdView, layoutParams)
                            } else {
                                // Exact specs pin the NativeAdView to the parent's current size. A
                                // 1080 by 600 parent gives EXACTLY 1080 and EXACTLY 600 and a
                                // layout box of (0, 0, 1080, 600). A parent that has not been laid
                                // out yet reports 0 for both.
                                val width =
                                    View.MeasureSpec.makeMeasureSpec(parentViewGroup.width, View.MeasureSpec.EXACTLY)
                                val height =
                                    View.MeasureSpec.makeMeasureSpec(parentViewGroup.height, View.MeasureSpec.EXACTLY)
                                nativeAdView.measure(width, height)
                                nativeAdView.layout(0, 0, parentViewGroup.width, parentViewGroup.height)
                                // Added without explicit params, so the parent's default layout
                                // params apply on its next layout pass.
                                parentViewGroup.addView(nativeAdView)
                            }
                        }
                    }
                }
                // The returned view may already be attached to maxView's old parent, and adding it
                // to another parent would then throw IllegalStateException.
                return nativeAdView
            }
        } catch (_: Throwable) {
        }
        return FrameLayout(context)
    }

    /**
     * Snapshots a loaded NativeAd into a CrackleNativeAd. Only the first image is taken, and icon
     * and image fields are null when the ad lacks them. hasVideoContent is null when the ad has no
     * media content. A fresh MediaView holding the ad's media content is created on each call.
     */
    fun buildNativeAd(ad: NativeAd, context: Context): CrackleNativeAd {
        val mediaView = MediaView(context)
        mediaView.mediaContent = ad.mediaContent
        val iconUri = ad.icon?.uri
        val iconDrawable = ad.icon?.drawable
        val imageUri = ad.images.firstOrNull()?.uri
        val imageDrawable = ad.images.firstOrNull()?.drawable
        val hasVideoContent = ad.mediaContent?.hasVideoContent()
        // The second argument, "3", matches the value returned by getName.
        return CrackleNativeAd(
            ad,
            "3",
            null,
            ad.headline,
            ad.body,
            ad.callToAction,
            ad.starRating,
            ad.store,
            ad.advertiser,
            iconUri,
            iconDrawable,
            imageUri,
            imageDrawable,
            mediaView,
            null,
            hasVideoContent
        )
    }

    /**
     * The one error shape used by the show methods: code -1 with a fixed message, created fresh on
     * each call.
     */
    fun createInternalError() = AdsError(-1, "Internal Error")

    /**
     * Each targeting group sits in its own try, so a failure drops only that group and the request
     * is still built. Because it reads initializationInfo, the result depends on whether init has
     * already stored the caller's config.
     */
    fun buildAdRequest(
        floorPrice: Double,
        userId: String,
        targetingExtras: Bundle,
        collapsible: String
    ): AdManagerAdRequest {
        val adRequest = AdManagerAdRequest.Builder()
        try {
            // Floor price in cents, rounded up
            val floorPriceInInt =
                kotlin.math.ceil(floorPrice * 100 - 0.000000001).toInt()
            // For example, 1.25 gives 125, and 1.251 gives 125.1, which ceils to 126. 1.1
            // multiplies to 110.00000000000001, and the tiny subtraction keeps it at 110 instead
            // of 111. A floor of 0 yields 0, so no ct key is sent.
            if (floorPriceInInt != 0) adRequest.addCustomTargeting("ct", floorPriceInInt.toString())
            // The config version goes out as v on every request, including the default value
            // before init.
            adRequest.addCustomTargeting("v", AdMobAdapter2.initializationInfo.version)
            // Only string values are copied: getString returns null for keys that hold other
            // types, so those keys are left out.
            for (key in targetingExtras.keySet()) {
                val value = targetingExtras.getString(key)
                if (value != null) adRequest.addCustomTargeting(key, value)
            }
            // Turns the config's user id into a bucket number. A hash of -12345 gives abs 12345,
            // mod 100 is 45, and adding one gives 46. String hashes are deterministic, so the same
            // user id gets the same uid on every request.
            val firstStageSplit =
                (abs(AdMobAdapter2.initializationInfo.userId.hashCode()) % 100) + 1
            adRequest.addCustomTargeting("uid", firstStageSplit.toString())
            // Unlike uid, rn is drawn fresh on each request. nextInt(1, 101) excludes 101, so
            // values run from 1 to 100.
            adRequest.addCustomTargeting("rn", Random.nextInt(1, 101).toString())
        } catch (_: Throwable) {
        }
        try {
            // Set only for a non-empty userId argument, and in its own try, so a failure here
            // leaves the targeting above intact.
            if (userId.isNotEmpty()) adRequest.setContentUrl(userId)
        } catch (_: Throwable) {
        }
        try {
            val extras = Bundle()
            // The npa extra is added only when verbose is false. Its value is "1" only when
            // enabled equals false, and "0" otherwise.
            if (!AdMobAdapter2.initializationInfo.verbose) {
                var consent = "0"
                if (AdMobAdapter2.initializationInfo.enabled == false) consent = "1"
                extras.putString("npa", consent)
            }
            // An empty collapsible leaves out the collapsible extra. The extras bundle is
            // attached even when it ends up empty.
            if (collapsible.isNotEmpty()) extras.putString("collapsible", collapsible)
            // Extras are keyed to the AdMobAdapter class, which is how the Google SDK routes
            // network extras to AdMob.
            adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        } catch (_: Throwable) {
        }
        // Built outside the try blocks, so a request is returned even if every targeting step
        // failed.
        return adRequest.build()
    }

    /**
     * Returns the sizes a slot accepts, in the listed order. A medium rectangle slot, for example,
     * also accepts banner, large banner, 300x50 and 300x100. Custom types take w and h from the
     * type itself, and adaptive types pass w as the dp width to the anchored adaptive size.
     * Unknown types get a plain banner.
     */
    fun getAdSizes(adFormat: AdType, context: Context): List<AdSize> {
        return when (adFormat) {
            is AdType.Banner2, is AdType.Unified -> listOf(AdSize.BANNER, AdSize(300, 50))

            is AdType.LB, is AdType.LU -> listOf(
                AdSize.LARGE_BANNER,
                AdSize.BANNER,
                AdSize(300, 50)
            )

            AdType.RB, AdType.RU -> listOf(
                AdSize.MEDIUM_RECTANGLE,
                AdSize.BANNER,
                AdSize.LARGE_BANNER,
                AdSize(300, 50), AdSize(300, 100)
            )

            // A leaderboard slot accepts only the leaderboard size, with no smaller fallback.
            AdType.LeB, AdType.LeU -> listOf(AdSize.LEADERBOARD)

            is AdType.CB -> listOf(AdSize(adFormat.w, adFormat.h))

            is AdType.CU -> listOf(AdSize(adFormat.w, adFormat.h))

            is AdType.AB -> listOf(
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    context,
                    adFormat.w
                )
            )

            is AdType.AU -> listOf(
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    context,
                    adFormat.w
                )
            )

            else -> listOf(AdSize.BANNER)
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. 15 dp at density 1.5 is 22.5,
     * which becomes 23.0 and truncates to 23. 16 dp at density 2.625 is 42.0, which becomes 42.5
     * and truncates to 42.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    private fun showInterstitial(
        interstitialAd: Any,
        activity: Activity,
        interstitialAdListener: CrackleAdListener,
        onAdImpression: () -> Unit
    ) {
        // Casts again because the parameter is typed Any; the only caller in this object passes an
        // already-cast ad.
        val ad = interstitialAd as AdManagerInterstitialAd
        // Attached before show so that showing, dismissal and failure events from this show reach
        // the listener and onAdImpression.
        ad.fullScreenContentCallback = FullScreenAdCallback2(interstitialAdListener, onAdImpression)
        ad.show(activity)
    }

    private fun showAppOpen(
        appOpenAd: Any,
        activity: Activity,
        appOpenAdListener: CrackleAdListener,
        onAdImpression: () -> Unit
    ) {
        val ad = appOpenAd as com.google.android.gms.ads.appopen.AppOpenAd
        // Same ordering as showInterstitial, using FullScreenAdCallback for app-open ads.
        ad.fullScreenContentCallback = FullScreenAdCallback(appOpenAdListener, onAdImpression)
        ad.show(activity)
    }

    private fun showRewarded(
        rewardedAd: Any,
        activity: Activity,
        rewardedAdListener: CrackleAdListener,
        onAdImpression: () -> Unit,
        userRewardListener: CrackleUserRewardListener
    ) {
        val ad = rewardedAd as RewardedAd
        ad.fullScreenContentCallback =
            AdMobFullScreenCallback(rewardedAdListener, onAdImpression)
        // Converts the SDK's RewardItem into a CrackleReward with the same amount and type, and
        // runs only when the SDK reports that the reward was earned.
        val onUserEarnedRewardListener = OnUserEarnedRewardListener { rewardItem ->
            userRewardListener.onUserRewarded(
                CrackleReward(
                    rewardItem.amount,
                    rewardItem.type
                )
            )
        }
        ad.show(activity, onUserEarnedRewardListener)
    }

    private fun showRewardedInterstitial(
        rewardedInterstitialAd: Any,
        activity: Activity,
        rewardedAdListener: CrackleAdListener,
        onAdImpression: () -> Unit,
        userRewardListener: CrackleUserRewardListener
    ) {
        val ad = rewardedInterstitialAd as RewardedInterstitialAd
        ad.fullScreenContentCallback = AdMobFullScreenListener(rewardedAdListener, onAdImpression)
        // Same reward bridge as showRewarded; only the full-screen callback class differs.
        val onUserEarnedRewardListener = OnUserEarnedRewardListener { rewardItem ->
            userRewardListener.onUserRewarded(
                CrackleReward(
                    rewardItem.amount,
                    rewardItem.type
                )
            )
        }
        ad.show(activity, onUserEarnedRewardListener)
    }

    override fun destroyBannerAd(any: Any) {
        // Teardown is posted to the main thread in the process scope, so the banner is destroyed
        // after this method returns, not during it.
        val task = DestroyAdViewsTask(any, null)
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main, block = task as suspend CoroutineScope.() -> Unit)
    }

    override fun destroyNativeAd(ad: CrackleNativeAd) {
        // Only a wrapped NativeAd is destroyed. Any other ad object is ignored, and any error
        // thrown by destroy is swallowed.
        try {
            val nativeAd = ad.ad
            if (nativeAd is NativeAd) {
                nativeAd.destroy()
            }
        } catch (_: Throwable) {
        }
    }
}

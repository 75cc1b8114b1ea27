/*
 * Requests a Google Ad Manager ad that may come back either as a native ad or as an
 * AdManagerAdView banner, and hands whichever arrives to the SSP cache. load builds the request
 * from the first ad type. It registers both formats, and every size of every listed type, on one
 * AdLoader. Any thrown error is reported as an internal load failure. The companion handlers wrap
 * the result in a sized view, record its response info and cache it under the given index and
 * placement. They then forward paid events in currency units and finally call onAdLoaded with the
 * bid price.
 */
package ads.crackle

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import resources.DrawableIds
import resources.ViewIds
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdManagerNativeLoader(
    private val adTypes: List<AdType>,
    private val loader: AdMobSspAdapter,
    private val price: Double,
    private val adRequestId: String,
    private val extras: Bundle,
    private val context: Context,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener,
    private val index: Int,
    private val placement : String,
    private val onPaidEvent: (Double) -> Unit,
    private val onImpression: () -> Unit
) {

    /**
     * Only the first entry of adTypes picks the request. An empty list throws inside the try and
     * ends in onAdFailedToLoad rather than a crash.
     */
    fun load() {
        try {
            // Banner2, LB and AB types pass their p value to buildAdRequest; every other type
            // passes an empty string in its place.
            val adRequest = when (adTypes[0]) {
                is AdType.Banner2 -> loader.buildAdRequest(price, adRequestId, extras, (adTypes[0] as AdType.Banner2).p)
                is AdType.LB -> loader.buildAdRequest(price, adRequestId, extras, (adTypes[0] as AdType.LB).p)
                is AdType.AB -> loader.buildAdRequest(price, adRequestId, extras, (adTypes[0] as AdType.AB).p)
                else -> loader.buildAdRequest(price, adRequestId, extras, "")
            }

            // One loader serves both formats, so the network decides whether the native or the
            // banner callback runs. The sizes are the concatenation of getAdSizes for each type:
            // two types giving two sizes each register four.
            val adLoader =
                AdLoader.Builder(context, adUnitId).forNativeAd { nativeAd ->
                    onNativeAdLoaded(
                        context,
                        price,
                        adTypes,
                        loader,
                        index,
                        placement,
                        listener,
                        onPaidEvent,
                        nativeAd
                    )

                }
                    .forAdManagerAdView({ adManagerAdView ->
                        onBannerAdLoaded(
                            price,
                            context,
                            loader,
                            adTypes,
                            index,
                            placement,
                            listener,
                            onPaidEvent,
                            adManagerAdView
                        )
                    }, *adTypes.flatMap { loader.getAdSizes(it, context).toList() }.toTypedArray())
                    .withAdListener(
                        AdMobBannerListener2(context, listener, onImpression)
                    )
                    .withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build()
            // The value from buildAdRequest is cast here; a value of another type throws and is
            // reported through the catch below.
            adLoader.loadAd(adRequest as AdRequest)
        } catch (_: Throwable) {
            listener.onAdFailedToLoad(loader.createInternalError())
        }
    }


    /**
     * Shared handlers for the two formats; both cache the ad the same way and differ in how they
     * size the view.
     */
    companion object {
        private fun reportBannerPaidValue(
            onPaidEvent: (Double) -> Unit,
            value: AdValue
        ) {
            // AdValue reports micros, so 1_500_000 micros becomes 1.5.
            onPaidEvent(value.valueMicros / 1_000_000.0)
        }

        private fun reportNativePaidValue(
            onPaidEvent: (Double) -> Unit,
            value: AdValue
        ) {
            // Same conversion for native ads: 250_000 micros is reported as 0.25.
            onPaidEvent(value.valueMicros / 1_000_000.0)
        }
        private fun onNativeAdLoaded(
            context: Context,
            price: Double,
            adTypes: List<AdType>,
            loader: AdMobSspAdapter,
            index: Int,
            placement: String,
            listener: CrackleAdViewAdListener,
            onPaidEvent: (Double) -> Unit,
            nativeAd: NativeAd
        ) {
            // Starts as a 320x50 dp container centred in its parent; the when below may resize it.
            val framL = RelativeLayout(context)
            framL.layoutParams = FrameLayout.LayoutParams(loader.dpToPx(context, 320f), loader.dpToPx(context, 50f)).apply {
                gravity = Gravity.CENTER
            }
            // The cached ad records the same numbers as the container's dp size, starting at
            // 320x50, and is kept in step when the size changes.
            val ad = CrackleAd(price, 320, 50)
            // Default binder for the small layout, with no body, media or rating views.
            var binder = CrackleNativeAdViewBinder.Builder(DrawableIds.nativeSmallLayoutId)
                .setHeadlineTextViewId(ViewIds.rowId)
                .setAdvertiserTextViewId(ViewIds.containerId)
                .setIconImageViewId(ViewIds.buttonId)
                .setOptionsContentViewGroupId(ViewIds.footerId)
                .setCallToActionButtonId(ViewIds.iconId)
                .build()

            // LB grows the container and ad to 320x100 and switches to the large layout with body
            // and rating views. RB makes them 300x250 with the medium layout, which adds a media
            // view. Any other type keeps the small 320x50 setup.
            when (adTypes[0]) {
                is AdType.LB -> {
                    val frameLayoutBanner  = FrameLayout.LayoutParams(loader.dpToPx(context, 320f), loader.dpToPx(context, 100f)).apply{
                        gravity = Gravity.CENTER
                    }
                    framL.layoutParams = frameLayoutBanner
                    ad.height = 100
                     binder = CrackleNativeAdViewBinder.Builder(DrawableIds.nativeLargeLayoutId)
                        .setHeadlineTextViewId(ViewIds.rowId)
                        .setBodyTextViewId(ViewIds.imageId)
                        .setAdvertiserTextViewId(ViewIds.containerId)
                        .setIconImageViewId(ViewIds.buttonId)
                        .setStarRatingContentViewGroupId(ViewIds.headerId)
                        .setOptionsContentViewGroupId(ViewIds.footerId)
                        .setCallToActionButtonId(ViewIds.iconId)
                        .build()
                }

                AdType.RB -> {
                     val frameLayoutBanner  = FrameLayout.LayoutParams(loader.dpToPx(context, 300f), loader.dpToPx(context, 250f)).apply{
                        gravity = Gravity.CENTER
                    }
                    framL.layoutParams = frameLayoutBanner
                    ad.width = 300
                    ad.height = 250
                     binder = CrackleNativeAdViewBinder.Builder(DrawableIds.nativeMediumLayoutId)
                        .setHeadlineTextViewId(ViewIds.rowId)
                        .setBodyTextViewId(ViewIds.imageId)
                        .setAdvertiserTextViewId(ViewIds.containerId)
                        .setIconImageViewId(ViewIds.buttonId)
                        .setMediaContentViewGroupId(ViewIds.labelId)
                        .setStarRatingContentViewGroupId(ViewIds.headerId)
                        .setOptionsContentViewGroupId(ViewIds.footerId)
                        .setCallToActionButtonId(ViewIds.iconId)
                        .build()
                }

                else -> {}
            }

            framL.removeAllViews()
            // showNativeAd inflates the wrapped native ad through the chosen binder, and the
            // result becomes the container's only child.
            val adView = loader.showNativeAd(context, loader.buildNativeAd(nativeAd, context), binder)

            framL.addView(adView)
            // The response info goes to SspManager in its string form.
            SspManager.processConfig(context, "${nativeAd.responseInfo}")
            // The container, not the raw native ad, is cached. An index of 0 or below is replaced
            // by 55, so index 3 stays 3 while 0 becomes 55.
            SspManager.cacheAd(context.applicationContext, "3", adTypes[0], listOf(framL), if(index > 0) index else 55,placement,ad)
            // Paid values arrive later through this listener, separately from the onAdLoaded call
            // below.
            nativeAd.setOnPaidEventListener {
                    value -> reportNativePaidValue(onPaidEvent, value)
            }
            // onAdLoaded receives the bid price that was passed in, not any paid value.
            listener.onAdLoaded(price)
        }

        /**
         * Caches the banner view itself, sized from its own AdSize.
         */
        private fun onBannerAdLoaded(price: Double,
                                     context: Context,
                                     loader: AdMobSspAdapter,
                                     adTypes: List<AdType>,
                                     index: Int,
                                     placement : String,
                                     listener: CrackleAdViewAdListener,
                                     onPaidEvent: (Double) -> Unit,
                                     adManagerAdView: AdManagerAdView) {

            // An AdManagerAdView that is already attached is detached by clearing its old parent.
            // This removes every child of that parent, so the view can be added to a new
            // container.
            if (adManagerAdView.parent != null) {
                val container = adManagerAdView.parent as? ViewGroup
                container?.removeAllViews()
            }
            // When adSize is null, the ad is recorded as 320x250.
            val ad =
                CrackleAd(
                    price,
                    adManagerAdView.adSize?.width ?: 320,
                    adManagerAdView.adSize?.height ?: 250
                )
            SspManager.processConfig(context, "${adManagerAdView.responseInfo}")
            // Uses the same cache key string, first ad type and index rule as the native path.
            SspManager.cacheAd(
                context.applicationContext,
                "3",
                adTypes[0],
                listOf(adManagerAdView),
                if (index > 0) index else 55,
                placement,
                ad
            )
            adManagerAdView.setOnPaidEventListener { value ->
                reportBannerPaidValue(
                    onPaidEvent,
                    value
                )
            }
            listener.onAdLoaded(price)
        }
    }
}

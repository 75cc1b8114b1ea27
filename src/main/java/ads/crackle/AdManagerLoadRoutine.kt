/*
 * Loads one ad through an AdLoader that accepts either a native ad or an ad manager banner view,
 * then caches whichever arrives with SspManager and reports the bid price to the listener. loadAd
 * builds the request from the first ad unit, registers loadNativeAd and loadAdManagerAdView as the
 * two success callbacks, and reports any exception thrown while setting up the load as an internal
 * error. Both success paths follow the same order: pass the response info to
 * SspManager.processConfig, cache the ad, attach a paid-event listener that converts micros to
 * currency units, and only then call onAdLoaded.
 */
package ads.crackle

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal object AdManagerLoadRoutine {

    /**
     * Runs later as the forNativeAd callback, so an exception here is not caught by loadAd's try
     * block; adUnits must be non-empty because its first element is the type the ad is cached
     * under.
     */
    fun loadNativeAd(
        context: Context,
        price: Double,
        requester: AdMobSspAdapter,
        adUnits: List<AdType>,
        timeout: Int,
        placementId: String,
        adListener: CrackleAdViewAdListener,
        onRevenue: (Double) -> Unit,
        ad: NativeAd,
    ) {
        SspManager.processConfig(context, ad.responseInfo.toString())
        // A timeout of zero or less falls back to 55, and native ads carry a 0 by 0 size in
        // CrackleAd.
        SspManager.cacheAd(
            context.applicationContext,
            "3",
            adUnits[0],
            requester.buildNativeAd(ad, context),
            timeout.takeIf { it > 0 } ?: 55,
            placementId,
            CrackleAd(price, 0, 0),
        )
        // Revenue is reported on each paid event the SDK raises, separately from onAdLoaded.
        ad.setOnPaidEventListener { adValue ->
            reportNativeRevenue(onRevenue, adValue)
        }
        adListener.onAdLoaded(price)
    }

    private fun reportNativeRevenue(onRevenue: (Double) -> Unit, adValue: AdValue) {
        // valueMicros counts millionths, so 1,500,000 micros becomes 1.5.
        onRevenue.invoke(adValue.valueMicros.toDouble() / 1000000)
    }

    fun loadAdManagerAdView(
        context: Context,
        price: Double,
        requester: AdMobSspAdapter,
        adUnits: List<AdType>,
        timeout: Int,
        placementId: String,
        adListener: CrackleAdViewAdListener,
        onRevenue: (Double) -> Unit,
        ad: AdManagerAdView,
    ) {
        // If the view already has a parent, that parent is emptied, because a view that is still
        // inside one parent cannot be added to another after it is taken from the cache.
        SspManager.processConfig(context, ad.responseInfo.toString())
        (ad.parent as? ViewGroup)?.removeAllViews()
        // Size falls back to 320 by 250 when adSize is null.
        SspManager.cacheAd(
            context.applicationContext,
            "3",
            adUnits[0],
            listOf(ad),
            timeout.takeIf { it > 0 } ?: 55,
            placementId,
            CrackleAd(price, ad.adSize?.width ?: 320, ad.adSize?.height ?: 250),
        )
        ad.setOnPaidEventListener { adValue ->
            reportAdViewRevenue(onRevenue, adValue)
        }
        adListener.onAdLoaded(price)
    }

    private fun reportAdViewRevenue(onRevenue: (Double) -> Unit, adValue: AdValue) {
        onRevenue.invoke(adValue.valueMicros.toDouble() / 1000000)
    }

    fun loadAd(
        adUnits: List<AdType>,
        requester: AdMobSspAdapter,
        price: Double,
        adMarkup: String,
        extra: Bundle,
        context: Context,
        adUnitId: String,
        listener: CrackleAdViewAdListener,
        timeout: Int,
        placementId: String,
        onRevenue: (Double) -> Unit,
        onImpression: () -> Unit,
    ) {
        try {
            // The request is built from the first unit only: Unified, LU and AU pass their own p,
            // and every other type passes an empty string in that position.
            val adRequest = when (val adUnit = adUnits[0]) {
                is AdType.Unified -> requester.buildAdRequest(
                    price,
                    adMarkup,
                    extra,
                    adUnit.p,
                )

                is AdType.LU -> requester.buildAdRequest(
                    price,
                    adMarkup,
                    extra,
                    adUnit.p,
                )

                is AdType.AU -> requester.buildAdRequest(
                    price,
                    adMarkup,
                    extra,
                    adUnit.p,
                )

                else -> requester.buildAdRequest(
                    price,
                    adMarkup,
                    extra,
                    "",
                )
            }
            // Banner sizes are gathered from every unit, not just the first, and spread into
            // forAdManagerAdView; AdMobBannerListener3 receives context, listener and
            // onImpression.
            AdLoader.Builder(context, adUnitId).forNativeAd { ad ->
                loadNativeAd(
                    context,
                    price,
                    requester,
                    adUnits,
                    timeout,
                    placementId,
                    listener,
                    onRevenue,
                    ad,
                )
            }.forAdManagerAdView(
                { adManagerAdView ->
                    loadAdManagerAdView(
                        context,
                        price,
                        requester,
                        adUnits,
                        timeout,
                        placementId,
                        listener,
                        onRevenue,
                        adManagerAdView,
                    )
                },
                *adUnits
                    .flatMap { requester.getAdSizes(it, context) }
                    .toTypedArray(),
            ).withAdListener(AdMobBannerListener3(context, listener, onImpression))
                .withNativeAdOptions(
                    NativeAdOptions.Builder().build(),
                ).build().loadAd(adRequest)
        } catch (e: Throwable) {
            // Any Throwable while building the request or starting the load, including an empty
            // adUnits list, is reported as a load failure instead of being thrown.
            listener.onAdFailedToLoad(requester.createInternalError())
        }
    }
}

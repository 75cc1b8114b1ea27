/*
 * Requests an AdMob native ad for a bid and hands the result to SspManager's cache. load builds an
 * AdLoader whose native callback runs handleNativeAd and whose AdListener is an
 * AdMobBannerListener, so failures, clicks and impressions follow that class. handleNativeAd
 * processes the response config, caches the converted ad, attaches a paid-event listener and then
 * reports the load with the bid cpm.
 */
package ads.crackle

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager

object AdMobNativeLoader {

    /**
     * This is an extension on AdMobSspAdapter, so this inside the builder and the catch is the
     * adapter. Any throw while building or starting the request is reported to the listener as the
     * adapter's internal error and is not rethrown.
     */
    suspend inline fun AdMobSspAdapter.load(
        context: Context,
        adUnit: String,
        cpm: Double,
        adMarkup: String,
        extras: Bundle,
        listener: CrackleAdViewAdListener,
        timeout: Int,
        placement: String,
        noinline priceCallback: (Double) -> Unit,
        noinline impressionCallback: () -> Unit
    ) = try {
        AdLoader.Builder(context, adUnit)
            .forNativeAd {
                handleNativeAd(context, cpm, this, timeout, placement, listener, priceCallback, it)
            }
            .withAdListener(
                AdMobBannerListener(context, listener, impressionCallback)
            )
            .withNativeAdOptions(
                NativeAdOptions.Builder().build()
            )
            .build().loadAd(
                buildAdRequest(
                    cpm, adMarkup, extras, ""
                ) as AdRequest
            )
    } catch (_: Throwable) {
        listener.onAdFailedToLoad(
            this.createInternalError()
        )
    }

    inline fun handleNativeAd(
        context: Context,
        cpm: Double,
        adapter: AdMobSspAdapter,
        timeout: Int,
        placement: String,
        listener: CrackleAdViewAdListener,
        noinline priceCallback: (Double) -> Unit,
        nativeAd: NativeAd
    ) {
        SspManager.processConfig(context, nativeAd.responseInfo.toString())
        // A timeout of zero or less falls back to 55. The size is 0x0 because native ads are not
        // sized here.
        SspManager.cacheAd(
            context.applicationContext, "3",
            AdType.NativeAd2, adapter.buildNativeAd(nativeAd, context),
            if (timeout > 0) timeout else 55, placement, CrackleAd(cpm, 0, 0)
        )
        nativeAd.setOnPaidEventListener {
            reportPaidEvent(priceCallback, it)
        }
        // The load is reported only after the ad is cached and the paid listener is set.
        listener.onAdLoaded(cpm)
    }

    /**
     * Converts micro-units to whole units, so 2_500_000 micros becomes 2.5.
     */
    inline fun reportPaidEvent(priceCallback: (Double) -> Unit, value: AdValue) {
        priceCallback((value.valueMicros.toDouble() / 1_000_000))
    }

}

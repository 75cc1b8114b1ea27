/*
 * Completes a loaded Crackle RTB interstitial. The bid's cpm becomes the cached ad's price, the ad
 * is cached as AdType.Interstitial2 under the adapter's name, revenue is reported, and the
 * listener receives the cpm as the loaded price.
 */
package ads.crackle

import android.content.Context
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.data.AdDataInterstitial

fun loadRtbInterstitial(
        interstitialAd: AdDataInterstitial,
        context: Context,
        adapter: CrackleSspAdapter,
        ad: CrackleRtbInterstitialAd,
        timeoutSeconds: Int,
        placement: String,
        revenueCallback: ((Double) -> Unit),
        listener: CrackleAdListener
) {

    val crackleAd = CrackleAd(
            interstitialAd.cpm, 0, 0
    )

    SspManager.cacheAd(
            context = context.applicationContext,
            sspId = adapter.getName(),
            adType = AdType.Interstitial2,
            ad = ad,
            expireDurationSeconds = when (timeoutSeconds <= 0) {
                true -> 230
                false -> timeoutSeconds
            },
            placement = placement,
            crackleAd = crackleAd
    )

    // The cpm is per thousand impressions, so a cpm of 1.5 reports 0.0015.
    revenueCallback.invoke(interstitialAd.cpm / 1000.0)

    listener.onAdLoaded(interstitialAd.cpm)

}

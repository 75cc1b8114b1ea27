/*
 * Handles the outcome of an AdMob interstitial load. On success it passes the response info to
 * SspManager.processConfig, caches the ad under "3" and Interstitial2 with the price wrapped in a
 * CrackleAd, and hooks paid events before it reports the price to the listener. On failure it
 * still processes the response info, then forwards the code and message as an AdsError.
 */
package ads.crackle

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialLoadCallback(
    val price: Double,
    val timeout: Int,
    val context: Context,
    val placement: String,
    val onPaidEvent: (Double) -> Unit,
    val listener: CrackleAdListener,
    val adapter: AdMobSspAdapter,
) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        SspManager.processConfig(context, interstitialAd.responseInfo.toString())
        val crackleAd = CrackleAd(price, 0, 0)

        // For example, a timeout of -1 or 0 is cached as 230, while 60 stays 60.
        SspManager.cacheAd(
            context.applicationContext,
            "3",
            AdType.Interstitial2,
            interstitialAd,
            // fall back to the default timeout when none is set
            if (timeout <= 0) 230 else timeout,
            placement,
            crackleAd
        )

        interstitialAd.setOnPaidEventListener {
            // Revenue arrives in micros, so 1,500,000 is reported as 1.5.
            onPaidEvent(it.valueMicros.toDouble() / 1_000_000)
        }
        // The listener is told last, so caching and the paid-event hook are already in place when
        // it reacts.
        listener.onAdLoaded(price)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        SspManager.processConfig(context, loadAdError.responseInfo.toString())
        with(loadAdError) {
            val adsError = AdsError(code, message)
            listener.onAdFailedToLoad(adsError)
        }
    }
}

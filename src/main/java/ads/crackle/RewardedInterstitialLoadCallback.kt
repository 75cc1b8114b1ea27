/*
 * Handles AdMob rewarded-interstitial load results and sets up revenue reporting. On load, the
 * response info goes to SspManager.processConfig and the ad is cached as AdType.RI under the
 * adapter's name with the bid price. A paid-event listener is then attached, and only after that
 * is the listener told of the load. Failures also pass their response info to processConfig before
 * being forwarded.
 */
package ads.crackle

import android.content.Context
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Converts micros to currency units: 1,250,000 micros reports 1.25.
 */
internal fun notifyPaidEvent(revenueCallback: ((Double) -> Unit), adValue: AdValue) = revenueCallback.invoke(adValue.valueMicros.toDouble() / 1000000)

class RewardedInterstitialLoadCallback(

        private val price: Double,
        private val timeoutSeconds: Int,
        private val context: Context,
        private val placement: String,
        private val revenueCallback: ((Double) -> Unit),
        private val listener: CrackleAdListener,
        private val adapter: AdMobSspAdapter

) : RewardedInterstitialAdLoadCallback() {

    override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {

        SspManager.processConfig(context, rewardedInterstitialAd.responseInfo.toString())

        val crackleAd = CrackleAd(
                price, 0, 0
        )

        SspManager.cacheAd(
                context = context.applicationContext,
                sspId = adapter.name,
                adType = AdType.RI,
                ad = rewardedInterstitialAd,
                expireDurationSeconds = when (timeoutSeconds <= 0) {
                    // A timeout of zero or less falls back to 230 seconds.
                    true -> 230
                    false -> timeoutSeconds
                },
                placement = placement,
                crackleAd = crackleAd
        )

        // Revenue here is the value carried by each AdMob paid event, not the price divided by
        // 1000 as the other loaders use.
        rewardedInterstitialAd.onPaidEventListener = OnPaidEventListener { adValue -> notifyPaidEvent(revenueCallback, adValue) }

        listener.onAdLoaded(price)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {

        SspManager.processConfig(context, error.responseInfo.toString())

        listener.onAdFailedToLoad(AdsError(error.code, error.message))

    }

}

package ads.crackle

import android.content.Context

import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdDataRewarded

/**
 * This caches a loaded RTB rewarded ad with SspManager and reports its price and load. It must run
 * only after adData holds the winning cpm.
 */
class RewardedAdLoader(
    private val adData: AdDataRewarded,
    private val context: Context,
    private val adapter: RtbSspAdapter,
    private val rewardedAd: CrackleRtbRewardedAd,
    private val timeoutMs: Int,
    private val adUnitId: String,
    private val priceCallback: (Double) -> Unit,
    private val adListener: CrackleAdListener,
) {

    /**
     * Caches the loaded rewarded ad together with its cpm, then reports the price (cpm / 1000)
     * and the load to the listeners
     */
    operator fun invoke() {
            val cpm = adData.cpm
            val crackleAd = CrackleAd(cpm, 0, 0)
            // The applicationContext is used so the cache does not hold an Activity. A timeout of
            // 0 or -5 becomes 230, while 500 stays 500.
            SspManager.cacheAd(
                context.applicationContext,
                adapter.getName(),
                AdType.Rewarded2,
                rewardedAd,
                // falls back to 230 when no timeout is set
                if (timeoutMs <= 0) 230 else timeoutMs,
                adUnitId,
                crackleAd
            )
            // The ad is cached before either callback fires, so it is already retrievable when
            // onAdLoaded runs. The price callback gets cpm divided by 1000, so a cpm of 2.5 gives
            // 0.0025, whereas the listener receives the raw cpm.
            priceCallback(cpm / 1000.toDouble())
            adListener.onAdLoaded(cpm)
        }
    }

/*
 * Creates a Crackle RTB rewarded ad, attaches an RtbRewardedListener holding the callbacks,
 * timeout and placement, and loads it at the given price. Exceptions are reported as an internal
 * error.
 */
package ads.crackle

import android.content.Context
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd

class RtbRewardedLoader(
    private val adUnitId: String,
    private val context: Context,
    private val price: Double,
    private val listener: CrackleAdListener,
    private val errorMapper: CrackleSspAdapter,
    private val timeout: Int,
    private val placement: String,
    private val onRevenue: (Double) -> Unit,
) {

    fun load() {
        try {
            val rewardedAd = CrackleRtbRewardedAd(
                if (adUnitId == "DefaultRewarded") "${adUnitId}_${context.packageName}" else adUnitId
            )

            rewardedAd.setListener(
                RtbRewardedListener(
                    listener,
                    context,
                    errorMapper,
                    rewardedAd,
                    timeout,
                    placement,
                    onRevenue
                )
            )
            rewardedAd.load(price)
        } catch (_: Throwable) {
            listener.onAdFailedToLoad(
                errorMapper.createInternalError(
                )
            )
        }
    }
}

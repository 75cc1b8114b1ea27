/*
 * Stands between a Mintegral bid reward-video load and a CrackleAdListener. On load, it caches the
 * video handler as AdType.Rewarded2, reports revenue and forwards the bid price. On failure, it
 * resets the shared rewardedBlocked flag, clears the video cache and forwards the error. Display,
 * dismiss, click and show-failure events are ignored here.
 */
package ads.crackle

import android.content.Context
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class MintegralBidVideoListener(

        private val videoHandler: MBBidRewardVideoHandler,
        private val listener: CrackleAdListener,
        private val price: Double,
        private val context: Context,
        private val adapter: MbridgeSspAdapter,
        private val timeoutSeconds: Int,
        private val placement: String,
        private val revenueCallback: ((Double) -> Unit)

) : CrackleAdListener {

    /**
     * The value passed in is ignored, and the constructor's bid price is used throughout.
     */
    override fun onAdLoaded(p0: Double) {

        val crackleAd = CrackleAd(
                price, 0, 0
        )

        SspManager.cacheAd(
                context = context.applicationContext,
                sspId = adapter.name,
                adType = AdType.Rewarded2,
                ad = videoHandler,
                expireDurationSeconds = when (timeoutSeconds <= 0) {
                    true -> 230
                    false -> timeoutSeconds
                },
                placement = placement,
                crackleAd = crackleAd
        )

        // The price is per thousand impressions, so a price of 3.0 reports 0.003.
        revenueCallback.invoke(price / 1000.0)

        listener.onAdLoaded(price)
    }

    override fun onAdFailedToLoad(error: AdsError) {

        // The shared rewardedBlocked flag is reset to false before the cache is cleared and the
        // failure is forwarded.
        SdkInitState.rewardedBlocked.set(false)

        videoHandler.clearVideoCache()

        listener.onAdFailedToLoad(error)

    }

    override fun onAdDisplayed() {
        // nothing
    }

    override fun onAdDismissed() {
        // nothing
    }

    override fun onAdClicked() {
        // nothing
    }

    override fun onAdFailedToShow(error: AdsError) {
        // nothing
    }
}

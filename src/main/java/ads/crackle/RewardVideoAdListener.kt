/*
 * Wraps a CrackleAdListener for a Mintegral bid reward video. Load events are dropped, clicks pass
 * straight through, and a display fires onDisplayed first. A dismissal or a show failure clears
 * the rewardedBlocked flag and the handler's video cache before forwarding. videoHandler must be
 * an MBBidRewardVideoHandler, since it is cast on those paths.
 */
package ads.crackle

import com.mbridge.msdk.out.MBBidRewardVideoHandler
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class RewardVideoAdListener(
    private val videoHandler: Any,
    private val onDisplayed: () -> Unit,
    private val delegate: CrackleAdListener,
) : CrackleAdListener {
    override fun onAdLoaded(revenue: Double) = Unit

    override fun onAdFailedToLoad(errorMsg: AdsError) = Unit

    override fun onAdClicked() = delegate.onAdClicked()

    override fun onAdDismissed() {
        SdkInitState.rewardedBlocked.set(false)
        (videoHandler as MBBidRewardVideoHandler).clearVideoCache()
        delegate.onAdDismissed()
    }

    override fun onAdDisplayed() {
        onDisplayed()
        delegate.onAdDisplayed()
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        SdkInitState.rewardedBlocked.set(false)
        (videoHandler as MBBidRewardVideoHandler).clearVideoCache()
        delegate.onAdFailedToShow(adsError)
    }
}

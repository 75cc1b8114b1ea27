/*
 * Bridges CrackleRtbRewardedAd load callbacks to a CrackleAdListener. Both load outcomes move to
 * the main thread in the process lifecycle scope. A failure runs FailedToLoadCoroutine with the
 * error. A success runs RewardedAdLoader with the ad data, ad, floor, placement and callbacks.
 * Display, impression, hide, dismiss, reward and click events are accepted and ignored here.
 */
package ads.crackle

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdDataRewarded
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

class RtbRewardedListener(
    private val listener: CrackleAdListener,
    private val context: Context,
    private val adapter: RtbSspAdapter,
    private val ad: CrackleRtbRewardedAd,
    private val floor: Int,
    private val placement: String,
    private val priceCallback: (Double) -> Unit
) : CrackleRtbRewardedAdListener {

    override fun onAdLoadFailed(error: AdError) {
        // The process lifecycle scope is tied to the whole app process, not to one screen, so
        // these callbacks are still handled when no activity is showing.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            (FailedToLoadCoroutine(listener, error, null) as suspend CoroutineScope.() -> Unit).invoke(this)
        }
    }

    override fun onAdLoadSucceeded(data: AdDataRewarded) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // RewardedAdLoader is built and then invoked as a function inside the coroutine, so
            // its work runs on the main dispatcher.
            RewardedAdLoader(
                data,
                context,
                adapter,
                ad,
                floor,
                placement,
                priceCallback,
                listener
            )()
        }
    }

    override fun onAdDisplayed() {}
    override fun onAdFailedToDisplay() {}
    override fun onAdImpression() {}
    override fun onAdHidden() {}
    override fun onAdDismissed() {}
    /**
     * The reward is dropped here, and nothing reaches the listener.
     */
    override fun onUserRewarded(rwd: CrackleReward) {}
    override fun onAdClicked() {}

}

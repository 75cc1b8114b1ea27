/*
 * Relays rewarded ad events from the RTB SDK to the app's listeners. Each forwarded event launches
 * a task in the process lifecycle scope on Dispatchers.Main, so listeners are called on the main
 * thread after the SDK callback has returned. Display, dismissal, display failure, reward,
 * impression and click events are forwarded. Hidden, load success and load failure events are
 * dropped.
 */
package ads.crackle

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.data.AdDataRewarded
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

internal class RewardedAdEventListener(
    private val adListener: CrackleAdListener,
    private val adapter: CrackleSspAdapter,
    private val impressionCallback: () -> Unit,
    private val rewardListener: CrackleUserRewardListener
) : CrackleRtbRewardedAdListener {

    /**
     * Because the task is launched rather than called, this method returns before adListener is
     * notified.
     */
    override fun onAdDisplayed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = NotifyAdDisplayedTask(adListener, null) as suspend CoroutineScope.() -> Unit
        )
    }

    override fun onAdDismissed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = NotifyAdDismissedTask(adListener, null) as suspend CoroutineScope.() -> Unit
        )
    }

    /**
     * A failed display also passes the adapter to the task, which builds the error from it.
     */
    override fun onAdFailedToDisplay() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = NotifyAdShowFailedCallbackTask(
                adListener,
                adapter, null) as suspend CoroutineScope.() -> Unit
        )
    }

    /**
     * The reward object from the SDK is handed to rewardListener through the task, not to
     * adListener.
     */
    override fun onUserRewarded(rwd: CrackleReward) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = UserRewardCoroutine(rewardListener, rwd, null) as suspend CoroutineScope.() -> Unit
        )
    }

    /**
     * Hiding is not forwarded; dismissal above is the close signal that reaches adListener.
     */
    override fun onAdHidden() {

    }

    /**
     * Impressions go to impressionCallback, not to adListener.
     */
    override fun onAdImpression() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = InvokeCallbackCoroutine(impressionCallback, null) as suspend CoroutineScope.() -> Unit
        )
    }

    /**
     * Clicks go to adListener on the main thread, like the display events.
     */
    override fun onAdClicked() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            Dispatchers.Main,
            block = AdClickedCoroutine(adListener, null) as suspend CoroutineScope.() -> Unit
        )
    }

    /**
     * Load results are not forwarded by this listener, so load outcomes must reach adListener some
     * other way.
     */
    override fun onAdLoadSucceeded(p: AdDataRewarded) {

    }

    override fun onAdLoadFailed(error: AdError) {

    }
}

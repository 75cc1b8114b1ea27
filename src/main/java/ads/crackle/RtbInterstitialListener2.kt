/*
 * Relays interstitial events from the Crackle RTB SDK to a CrackleAdListener by launching a
 * coroutine on the main dispatcher in the process lifecycle scope for each event. Each event gets
 * its own task object built around listener, helper or onImpression. Load success, load failure
 * and hiding do nothing in this class.
 */
package ads.crackle

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.data.AdDataInterstitial
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener

internal class RtbInterstitialListener2(
    private val listener: CrackleAdListener,
    private val helper: CrackleSspAdapter,
    private val onImpression: () -> Unit,
) : CrackleRtbInterstitialAdListener {

    override fun onAdClicked() {
        // The process lifecycle scope is not tied to any one activity, so these launches do not
        // depend on the screen that showed the ad, and Dispatchers.Main moves each callback to the
        // main thread whatever thread the SDK called from.
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            context = Dispatchers.Main,
            block = NotifyAdClickedTask(listener, null) as suspend CoroutineScope.() -> Unit,
        )
    }

    override fun onAdDisplayed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            context = Dispatchers.Main,
            block = NotifyAdDisplayedCallbackTask(listener, null) as suspend CoroutineScope.() -> Unit,
        )
    }

    override fun onAdDismissed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            context = Dispatchers.Main,
            block = NotifyAdDismissedCallbackTask(listener, null) as suspend CoroutineScope.() -> Unit,
        )
    }

    override fun onAdFailedToDisplay() {
        // Only the show-failure task also receives helper.
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            context = Dispatchers.Main,
            block = NotifyAdShowFailedTask(listener, helper, null) as suspend CoroutineScope.() -> Unit,
        )
    }

    override fun onAdImpression() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            context = Dispatchers.Main,
            block = ShowAdCoroutine(onImpression, null) as suspend CoroutineScope.() -> Unit,
        )
    }

    override fun onAdHidden() {
    }

    override fun onAdLoadSucceeded(interstitialAdData: AdDataInterstitial) {
    }

    override fun onAdLoadFailed(adError: AdError) {
    }
}

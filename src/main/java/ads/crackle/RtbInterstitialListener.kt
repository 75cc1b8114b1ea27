/*
 * Receives load results for a Crackle RTB interstitial and moves them onto the main thread through
 * the process lifecycle scope. A failure is reported to the SDK listener with the RTB error code
 * and message. A success hands the ad data, together with this listener's context, config, ad,
 * index, placement and paid callback, to loadRtbInterstitial. All display, click, impression and
 * hide events are left empty here.
 */
package ads.crackle

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.data.AdDataInterstitial
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener

class RtbInterstitialListener(
    private val listener: CrackleAdListener,
    private val context: Context,
    private val adConfig: CrackleSspAdapter,
    private val ad: CrackleRtbInterstitialAd,
    private val index: Int,private val placementId : String,
    private val onPaidEvent: (Double) -> Unit,
) :
    CrackleRtbInterstitialAdListener {
    override fun onAdLoadFailed(error: AdError) {
        // launch(Dispatchers.Main) makes the listener call run on the main thread, whatever thread
        // the RTB SDK calls back on.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            listener.onAdFailedToLoad(AdsError(error.code, error.message))
        }
    }

    override fun onAdLoadSucceeded(adData: AdDataInterstitial) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            loadRtbInterstitial(
                adData, context, adConfig, ad,
                index, placementId, onPaidEvent, listener
            )
        }
    }

    override fun onAdDisplayed() {

    }

    override fun onAdFailedToDisplay() {

    }

    override fun onAdDismissed() {

    }

    override fun onAdClicked() {

    }

    override fun onAdImpression() {

    }

    override fun onAdHidden() {

    }
}

/*
 * Bridges CrackleRtbBannerView callbacks to a CrackleAdViewAdListener. Load success, load failure
 * and impression each launch on the main thread in the process lifecycle scope. Success detaches
 * the view, caches it under the type taken from adUnits[0], then reports the price and the load.
 * Failure runs DestroyBannerOnFailureTask, and impressions run the callback through
 * InvokeCallbackTask. Clicks are forwarded directly, and display and dismiss events are ignored.
 */
package ads.crackle

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener

class RtbBannerListener(
    private val listener: CrackleAdViewAdListener,
    private val impressionCallback: () -> Unit,
    private val view: CrackleRtbBannerView,
    private val context: Context,
    private val adapter: RtbSspAdapter,
    private val adUnits: List<Any>,
    private val floor: Int,
    private val placement: String,
    private val priceCallback: (Double) -> Unit
) : CrackleRtbBannerViewListener {

    override fun onAdLoadSucceeded(data: AdData) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Detach the banner from any previous container
            if (view.parent != null) {
                (view.parent as? ViewGroup)?.removeAllViews()
            }

            // adUnits[0] must be an AdType or the cast throws inside the coroutine. A floor of
            // zero or less falls back to 55.
            SspManager.cacheAd(
                context.applicationContext,
                "10",
                adUnits[0] as AdType,
                listOf(view),
                if (floor > 0) floor else 55,
                placement,
                CrackleAd(data.cpm, data.width, data.height)
            )

            // The price callback gets cpm divided by 1000, so 2.5 becomes 0.0025, while onAdLoaded
            // gets the undivided cpm.
            priceCallback(data.cpm / 1_000)
            listener.onAdLoaded(data.cpm)
        }
    }

    override fun onAdLoadFailed(error: AdError) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            (DestroyBannerOnFailureTask(view, listener, error, null) as suspend CoroutineScope.() -> Unit).invoke(this)
        }
    }

    override fun onAdDisplayed() {}
    override fun onAdFailedToDisplay() {}

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdImpression() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            (InvokeCallbackTask(impressionCallback, null) as suspend CoroutineScope.() -> Unit).invoke(this)
        }
    }

    override fun onAdDismissed() {}

}

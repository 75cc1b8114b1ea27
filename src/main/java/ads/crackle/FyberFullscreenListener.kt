/*
 * Maps Fyber fullscreen ad events to a CrackleAdListener plus separate revenue and impression
 * callbacks. The spot is held as Any and is cast to InneractiveAdSpot only when the ad is
 * dismissed or errors. At that point it is destroyed before the listener is told, and a spot of
 * any other type throws ClassCastException there.
 */
package ads.crackle

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class FyberFullscreenListener(
    private val revenueCallback: ((Double) -> Unit),
    private val impressionCallback: (() -> Unit),
    private val listener: CrackleAdListener,
    private val spot: Any
) : InneractiveFullscreenAdEventsListenerWithImpressionData {

    override fun onAdImpression(adSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // Missing impression data or pricing reports 0.0. The price is per thousand impressions,
        // so it is divided by 1000.
        val rev = when {
            impressionData != null -> impressionData.pricing?.value ?: 0.0
            else -> 0.0
        }
        // Example: a pricing value of 2.5 reports 0.0025 for this impression.
        revenueCallback.invoke(rev / 1000)
    }

    override fun onAdImpression(adSpot: InneractiveAdSpot) {
        impressionCallback.invoke()
    }

    override fun onAdClicked(adSpot: InneractiveAdSpot) {
        listener.onAdClicked()
    }

    override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
        // nothing
    }

    override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {
        // nothing
    }

    /**
     * The spot is destroyed before the listener is notified, so listener code must not reuse it.
     */
    override fun onAdDismissed(adSpot: InneractiveAdSpot) {
        (spot as InneractiveAdSpot).destroy()
        listener.onAdDismissed()
    }

    override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot, adDisplayError: InneractiveUnitController.AdDisplayError) {
        (spot as InneractiveAdSpot).destroy()
        // The error code is always -1, and only the message carries the cause.
        listener.onAdFailedToShow(AdsError(-1, adDisplayError.message.toString()))
    }

}

/*
 * Relays full-screen ad events from an Inneractive ad spot to a CrackleAdListener and two
 * callbacks. The impression overload that carries ImpressionData reports revenue, while the one
 * without it reports the impression itself. Error and dismissal both destroy the stored spot
 * before notifying the listener.
 */
package ads.crackle

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * spot is typed Any but must be an InneractiveAdSpot, or the casts on error and dismissal throw.
 */
internal class InneractiveFullscreenListener(
    private val onRevenue: (Double) -> Unit,
    private val onImpression: () -> Unit,
    private val listener: CrackleAdListener,
    private val spot: Any,
) : InneractiveFullscreenAdEventsListenerWithImpressionData {
    override fun onAdClicked(adSpot: InneractiveAdSpot) {
        listener.onAdClicked()
    }

    override fun onAdImpression(adSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // Missing impression data or pricing reports revenue of 0.0. The price is per thousand
        // impressions.
        onRevenue.invoke((impressionData?.pricing?.value ?: 0.0) / 1000)
    }

    override fun onAdImpression(adSpot: InneractiveAdSpot) {
        onImpression.invoke()
    }

    /**
     * Browser and external app transitions are ignored.
     */
    override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {
    }

    override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
    }

    override fun onAdEnteredErrorState(
        adSpot: InneractiveAdSpot,
        error: InneractiveUnitController.AdDisplayError,
    ) {
        (spot as InneractiveAdSpot).destroy()
        // Display errors are reported with code -1 and the error's message, after the spot is
        // destroyed.
        listener.onAdFailedToShow(AdsError(-1, "${error.message}"))
    }

    override fun onAdDismissed(adSpot: InneractiveAdSpot) {
        (spot as InneractiveAdSpot).destroy()
        listener.onAdDismissed()
    }
}

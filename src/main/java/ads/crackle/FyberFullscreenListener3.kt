/*
 * Relays Fyber fullscreen ad events to a CrackleAdListener and to two impression callbacks, one
 * carrying a value and one without. The spot given at construction is cast to InneractiveAdSpot
 * and destroyed on dismissal or on a display error before the listener hears of it. Because of
 * that cast, spot must be an InneractiveAdSpot.
 */
package ads.crackle

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class FyberFullscreenListener3(
    val onImpressionValue: (Double) -> Unit,
    val onImpression: () -> Unit,
    val listener: CrackleAdListener,
    val spot: Any
) :
    InneractiveFullscreenAdEventsListenerWithImpressionData {
    /**
     * For example, a pricing value of 2.5 is reported as 0.0025.
     */
    override fun onAdImpression(spot: InneractiveAdSpot?, data: ImpressionData?) {
        // Reports 0.0 when the impression data or its pricing is missing. The price is per
        // thousand impressions.
        onImpressionValue((data?.pricing?.value ?: 0.0) / 1000)
    }

    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
        onImpression()
    }

    override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
        listener.onAdClicked()
    }

    /**
     * Opening an external app and closing the internal browser are ignored.
     */
    override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {

    }

    override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {

    }

    override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
        val spot = this.spot as InneractiveAdSpot
        spot.destroy()
        listener.onAdDismissed()
    }

    override fun onAdEnteredErrorState(
        inneractiveAdSpot: InneractiveAdSpot,
        adDisplayError: InneractiveUnitController.AdDisplayError
    ) {
        val spot = this.spot as InneractiveAdSpot
        spot.destroy()
        // Display errors carry no code here, so -1 is used, and a null message becomes the text
        // "null" through toString().
        listener.onAdFailedToShow(AdsError(-1, adDisplayError.message.toString()))
    }
}

/*
 * Relays Fyber full-screen ad events to a CrackleAdListener and two callbacks. Impressions arrive
 * through two overloads: the one with ImpressionData reports revenue, and the plain one calls
 * onImpression. Dismissal and display errors both destroy the stored spot before telling the
 * listener. The external-app and internal-browser events are ignored.
 */
package ads.crackle

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * spot is typed Any but must be an InneractiveAdSpot, since the dismiss and error handlers cast it
 * and the cast throws otherwise.
 */
class FyberFullscreenListener2(
    private val onPaidEvent: (Double) -> Unit,
    private val onImpression: () -> Unit,
    private val listener: CrackleAdListener,
    private val spot: Any
) : InneractiveFullscreenAdEventsListenerWithImpressionData {

    override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot?, data: ImpressionData?) {
        // Missing data or pricing leaves price at 0.0, so a zero value is still reported; a price
        // of 2.0 is reported as 0.002.
        var price = 0.0
        data?.pricing?.let { price = it.value }
        // The price is per thousand impressions.
        onPaidEvent(price / 1000)
    }

    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
        onImpression()
    }

    override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
        listener.onAdClicked()
    }

    override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
        (spot as InneractiveAdSpot).let {
            it.destroy()
        }
        listener.onAdDismissed()
    }

    override fun onAdEnteredErrorState(
        inneractiveAdSpot: InneractiveAdSpot,
        adDisplayError: InneractiveUnitController.AdDisplayError
    ) {
        (spot as InneractiveAdSpot).let {
            it.destroy()
        }
        listener.onAdFailedToShow(AdsError(-1, "${adDisplayError.message}"))
    }
}

/*
 * Forwards Fyber banner view events to the callbacks supplied at construction. Priced impressions
 * go to revenueCallback, plain impressions to impressionCallback, and clicks to adListener. The
 * other view events reach empty handlers and are dropped.
 */
package ads.crackle

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class BannerViewEventListener(
    private val revenueCallback: (Double) -> Unit,
    private val impressionCallback: () -> Unit,
    private val adListener: CrackleAdViewAdListener
) : InneractiveAdViewEventsListenerWithImpressionData {
    /**
     * Both parameters may be null. For example, a pricing value of 2.5 becomes a revenue of
     * 0.0025.
     */
    override fun onAdImpression(adSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // Missing impression data or pricing reports 0.0. The price is per thousand impressions,
        // so it is divided by 1000, as the interstitial listener does.
        revenueCallback
            .invoke((impressionData?.pricing?.value ?: 0.0) / 1000)
    }

    /**
     * This overload only signals that an impression happened, so revenue is reported solely by the
     * overload that carries impression data.
     */
    override fun onAdImpression(adSpot: InneractiveAdSpot) {
        impressionCallback.invoke()
    }

    override fun onAdClicked(adSpot: InneractiveAdSpot) {
        adListener.onAdClicked()
    }

    /**
     * This handler and the ones below stay empty, so these events never reach adListener.
     */
    override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {

    }

    override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {

    }

    override fun onAdEnteredErrorState(
        adSpot: InneractiveAdSpot,
        error: InneractiveUnitController.AdDisplayError
    ) {

    }

    override fun onAdExpanded(adSpot: InneractiveAdSpot?) {

    }

    override fun onAdResized(adSpot: InneractiveAdSpot?) {

    }

    override fun onAdCollapsed(adSpot: InneractiveAdSpot?) {

    }


}

/*
 * Creates and loads a Crackle RTB interstitial at the given price, with a listener that receives
 * the ad instance, timeout, placement and revenue callback.
 */
package ads.crackle

import android.content.Context
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd

internal object RtbInterstitialLoadRoutine {

    fun load(
        adUnitId: String,
        context: Context,
        price: Double,
        adListener: CrackleAdListener,
        helper: CrackleSspAdapter,
        timeout: Int,
        placementId: String,
        onRevenue: (Double) -> Unit,
    ) {
        try {
            // The id DefaultInterstitial is made app-specific, for example
            // DefaultInterstitial_com.example.app, and other ids pass through unchanged.
            CrackleRtbInterstitialAd(
                (if (adUnitId == "DefaultInterstitial") "DefaultInterstitial_${
                    context.packageName
                }" else adUnitId),
            ).apply {
                setListener(
                    RtbInterstitialListener(adListener, context, helper, this, timeout, placementId, onRevenue)
                )
                load(price)
            }
        } catch (e: Throwable) {
            // Any Throwable from creation, listener setup or load becomes an internal load error.
            adListener.onAdFailedToLoad(
                helper.createInternalError(),
            )
        }
    }
}

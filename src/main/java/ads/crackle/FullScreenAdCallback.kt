/*
 * Forwards full-screen ad events from the Google Mobile Ads callback to a CrackleAdListener,
 * except impressions, which go to the separate onImpression function.
 */
package ads.crackle

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class FullScreenAdCallback(
    private val listener: CrackleAdListener,
    private val onImpression: () -> Unit,
) : FullScreenContentCallback() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        listener.onAdDismissed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // The SDK error's code and message are copied unchanged into an AdsError.
        listener.onAdFailedToShow(AdsError(adError.code, adError.message))
    }

    override fun onAdImpression() {
        onImpression.invoke()
    }

    override fun onAdShowedFullScreenContent() {
        listener.onAdDisplayed()
    }
}

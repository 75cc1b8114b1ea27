/*
 * Forwards AdMob full-screen content events to a CrackleAdListener, turning a show failure into an
 * AdsError with the same code and message, while impressions go to the separate onImpression
 * callback instead of the listener.
 */
package ads.crackle

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class FullScreenAdCallback2(
    val listener: CrackleAdListener,
    val onImpression: () -> Unit
) : FullScreenContentCallback() {
    override fun onAdClicked() = listener.onAdClicked()

    override fun onAdDismissedFullScreenContent() = listener.onAdDismissed()

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        with(adError) { listener.onAdFailedToShow(AdsError(code, message)) }
    }

    override fun onAdImpression() = onImpression()

    override fun onAdShowedFullScreenContent() = listener.onAdDisplayed()
}

/*
 * Maps Google full-screen content callbacks one to one onto the SDK's CrackleAdListener. Click,
 * dismiss, display and failure to show are forwarded, the failure keeping the Google error code
 * and message. Impressions call the supplied onImpression lambda instead.
 */
package ads.crackle

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AdMobFullScreenListener(
    private val listener: CrackleAdListener,
    private val onImpression: () -> Unit
) : FullScreenContentCallback() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        listener.onAdDismissed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener.onAdFailedToShow(AdsError(adError.code, adError.message))
    }

    override fun onAdImpression() {
        onImpression()
    }

    override fun onAdShowedFullScreenContent() {
        listener.onAdDisplayed()
    }


}

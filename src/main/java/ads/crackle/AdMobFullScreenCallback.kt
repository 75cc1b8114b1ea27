/*
 * Forwards AdMob full-screen content events one-to-one to a CrackleAdListener, turning show
 * failures into an AdsError with the same code and message.
 */
package ads.crackle

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AdMobFullScreenCallback(

        private val listener: CrackleAdListener,
        private val impressionCallback: (() -> Unit)

) : FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        listener.onAdDisplayed()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        listener.onAdFailedToShow(AdsError(error.code, error.message))
    }

    override fun onAdDismissedFullScreenContent() {
        listener.onAdDismissed()
    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdImpression() {
        // Impressions skip the listener and go only to the supplied callback, as in the banner
        // listener.
        impressionCallback.invoke()
    }

}

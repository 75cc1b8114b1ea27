/*
 * Adapts AdMob banner events to the Crackle ad-view listener. A load failure first passes the
 * error's response info to SspManager.processConfig and then reaches the listener as an AdsError,
 * clicks are forwarded, and impressions go to the separate callback rather than the listener.
 */
package ads.crackle

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdMobBannerListener2(

        private val context: Context,
        private val listener: CrackleAdViewAdListener,
        private val impressionCallback: (() -> Unit)

) : AdListener() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        SspManager.processConfig(context, error.responseInfo.toString())
        listener.onAdFailedToLoad(AdsError(error.code, error.message))
    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdImpression() {
        impressionCallback.invoke()
    }

}

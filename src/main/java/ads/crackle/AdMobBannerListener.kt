/*
 * Adapts AdMob ad callbacks to a CrackleAdViewAdListener. Clicks are forwarded, and impressions go
 * to the supplied callback. A load failure first hands its response info to
 * SspManager.processConfig and then reaches the listener as an AdsError with AdMob's code and
 * message.
 */
package ads.crackle

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdMobBannerListener(
    private val context: Context,
    private val listener: CrackleAdViewAdListener,
    private val impressionCallback: () -> Unit
) : AdListener() {

    override fun onAdClicked() = listener.onAdClicked()

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // This runs before the listener hears of the failure, so config from the failed response
        // is handled first.
        SspManager.processConfig(context, adError.responseInfo.toString())
        listener.onAdFailedToLoad(
            AdsError(adError.code, adError.message)
        )
    }

    override fun onAdImpression() = impressionCallback()

}

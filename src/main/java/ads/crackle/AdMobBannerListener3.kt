/*
 * Forwards Google AdListener events from a banner load to the SDK listener. Clicks pass straight
 * through and impressions run the onImpression callback. A load failure first sends its response
 * info to SspManager, then reports the error code and message.
 */
package ads.crackle

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdMobBannerListener3(
    private val context: Context,
    private val listener: CrackleAdViewAdListener,
    private val onImpression: () -> Unit
) : AdListener() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {

        SspManager.processConfig(context, "${adError.responseInfo}")

        listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
    }

    override fun onAdImpression() {
        onImpression()
    }


}

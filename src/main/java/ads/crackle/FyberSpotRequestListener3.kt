/*
 * Handles the result of a Fyber ad spot request. On success, the spot from the constructor is
 * cached with SspManager as an AdType.RI ad priced at the bid price, and then the listener is told
 * it loaded at that price. On failure, the spot is destroyed and the error is reported.
 */
package ads.crackle

import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class FyberSpotRequestListener3(

        private val price: Double,
        private val context: Context,
        private val adapter: FyberSspAdapter,
        private val spot: InneractiveAdSpot,
        private val timeoutSeconds: Int,
        private val placement: String,
        private val adListener: CrackleAdListener

) : InneractiveAdSpot.RequestListener {

    override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {

        val crackleAd = CrackleAd(
                price, 0, 0
        )

        SspManager.cacheAd(
                context = context.applicationContext,
                sspId = adapter.getName(),
                adType = AdType.RI,
                ad = spot,
                expireDurationSeconds = when (timeoutSeconds <= 0) {
                    true -> 230
                    false -> timeoutSeconds
                },
                placement = placement,
                crackleAd = crackleAd
        )

        adListener.onAdLoaded(price)

    }

    override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, errorCode: InneractiveErrorCode) {

        spot.destroy()

        // The enum's ordinal and name serve as the error code and message.
        adListener.onAdFailedToLoad(AdsError(errorCode.ordinal, errorCode.name))
    }

}

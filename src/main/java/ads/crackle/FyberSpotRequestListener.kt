/*
 * Handles the result of a Fyber ad spot request. On success, the stored spot is cached with
 * SspManager under "6" and AdType.AO along with the price, and adListener is told the ad loaded at
 * that price. On failure, the spot is destroyed and the SDK error is passed on.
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

internal class FyberSpotRequestListener(
    private val price: Double,
    private val context: Context,
    private val owner: FyberSspAdapter,
    private val spot: InneractiveAdSpot,
    private val timeout: Int,
    private val placementId: String,
    private val adListener: CrackleAdListener
) : InneractiveAdSpot.RequestListener {

    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        // The cached object is the spot given at construction, not the callback argument. A
        // timeout of 0 or below falls back to 230, while 120 stays 120.
        SspManager.cacheAd(
            context.applicationContext,
            "6",
            AdType.AO,
            spot,
            if (timeout > 0) timeout else 230,
            placementId,
            CrackleAd(price, 0, 0)
        )
        adListener.onAdLoaded(price)
    }

    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        // The spot is destroyed before the failure is reported. The error uses the enum ordinal as
        // its code and the enum name as its message.
        spot.destroy()
        adListener.onAdFailedToLoad(
            AdsError(
                inneractiveErrorCode.ordinal, inneractiveErrorCode.name
            )
        )
    }

}

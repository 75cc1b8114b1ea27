/*
 * Receives the outcome of a Fyber ad spot request. On success it caches the spot held by this
 * listener as type Rewarded2, then reports the price. On failure it destroys that spot and reports
 * the error.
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

class FyberSpotRequestListener2(
    private val price: Double,
    private val context: Context,
    private val adapter: FyberSspAdapter,
    private val spot: InneractiveAdSpot,
    private val timeout: Int,
    private val placement: String,
    private val listener: CrackleAdListener,
) : InneractiveAdSpot.RequestListener {
    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        val crackleAd = CrackleAd(price, 0, 0)
        val appContext = context.applicationContext
        // The stored spot is cached, not the callback argument, so the spot passed in at
        // construction must be the one that was requested.
        SspManager.cacheAd(
            appContext,
            "6",
            AdType.Rewarded2,
            spot,
            if (timeout <= 0) 230 else timeout,
            placement,
            crackleAd
        )
        listener.onAdLoaded(price)
    }

    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        // The spot is destroyed before the listener hears of the failure, so it must not be reused
        // afterwards.
        spot.destroy()
        // The enum ordinal becomes the error code and its name becomes the message.
        listener.onAdFailedToLoad(AdsError(inneractiveErrorCode.ordinal, inneractiveErrorCode.name))
    }
}

/*
 * Handles the result of a Fyber interstitial request. A failure destroys the spot and reports the
 * error enum's ordinal and name. A success caches the spot itself under AdType.Interstitial2 and
 * then reports the load with the bid cpm.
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

class FyberInterstitialListener(
    private val cpm: Double,
    private val context: Context,
    private val adapter: FyberSspAdapter,
    private val spot: InneractiveAdSpot,
    private val timeout: Int,
    private val placement: String,
    private val listener: CrackleAdListener
) : InneractiveAdSpot.RequestListener {

    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        // The spot is destroyed before the failure is reported, and no cache entry is made.
        spot.destroy()
        listener.onAdFailedToLoad(
            AdsError(inneractiveErrorCode.ordinal, inneractiveErrorCode.name)
        )
    }

    override fun onInneractiveSuccessfulAdRequest(
        inneractiveAdSpot: InneractiveAdSpot
    ) {
        // Interstitials carry no size, hence 0x0. A timeout of zero or less falls back to 230. The
        // ad is cached before onAdLoaded.
        SspManager.cacheAd(
            context.applicationContext,
            "6", AdType.Interstitial2, spot,
            if (timeout > 0) timeout else 230, placement, CrackleAd(cpm, 0, 0)
        )
        // The cpm passed on is the one given at construction, not a value read from the spot.
        listener.onAdLoaded(cpm)
    }

}

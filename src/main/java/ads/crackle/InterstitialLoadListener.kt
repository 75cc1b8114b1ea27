/*
 * Handles load results for a bidding interstitial handler. When resources load, the handler is
 * cached with SspManager under "5" and AdType.Interstitial2, revenue of price/1000 is reported,
 * and adListener is told it loaded. When loading fails, the shared interstitial blocked flag is
 * cleared, the handler's video cache is cleared, and an error with code 0 is reported. Show,
 * close, click and campaign events are ignored.
 */
package ads.crackle

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialLoadListener(
    private val price: Double,
    private val context: Context,
    private val bidAdapter: CrackleBidAdapter,
    private val handler: MBBidNewInterstitialHandler,
    private val bidTimeout: Int,
    private val placementId: String,
    private val revenueCallback: (Double) -> Unit,
    private val adListener: CrackleAdListener,
    ) : NewInterstitialListener {
    override fun onResourceLoadSuccess(ids: MBridgeIds?) {
        // A bidTimeout of 0 or below falls back to 230 as the cache lifetime.
        SspManager.cacheAd(
            context.applicationContext,
            "5",
            AdType.Interstitial2,
            handler,
            if (bidTimeout > 0) bidTimeout else 230,
            placementId,
            CrackleAd(price, 0, 0)
        )
        // Revenue is reported at load time here, whereas the banner listener reports it at
        // impression. For example, a price of 4.0 gives 0.004.
        revenueCallback.invoke(price / 1000)
        adListener.onAdLoaded(price)
    }

    override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
        // This resets SdkInitState.interstitialBlocked directly, rather than going through a
        // per-format setter on an owner as the bid paths do.
        SdkInitState.interstitialBlocked.set(false)
        handler.clearVideoCache()
        adListener.onAdFailedToLoad(AdsError(0, message ?: ""))
    }

    /**
     * This handler and the ones below are empty, so display-phase events of this handler are not
     * forwarded.
     */
    override fun onAdShow(ids: MBridgeIds?) {

    }

    override fun onShowFail(ids: MBridgeIds?, message: String?) {

    }

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {

    }

    override fun onVideoComplete(ids: MBridgeIds?) {

    }

    override fun onAdClicked(ids: MBridgeIds?) {

    }

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {

    }

    override fun onEndcardShow(ids: MBridgeIds?) {

    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {

    }

}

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

/**
 * Load callbacks for one bid-won interstitial. Only load success and load failure are acted on;
 * every other callback is a no-op.
 */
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
    override fun onResourceLoadSuccess(p0: MBridgeIds?) {
        // The handler is cached before onAdLoaded is reported. A non-positive bidTimeout is
        // replaced by 230.
        SspManager.cacheAd(
            context.applicationContext,
            "5",
            AdType.Interstitial2,
            handler,
            if (bidTimeout > 0) bidTimeout else 230,
            placementId,
            CrackleAd(price, 0, 0)
        )
        // Revenue is reported as price / 1000; for example, 2.5 gives 0.0025.
        revenueCallback.invoke(price / 1000)
        adListener.onAdLoaded(price)
    }

    override fun onResourceLoadFail(p0: MBridgeIds?, p1: String?) {
        // On a failed load, SdkInitState is reset and cached video is cleared before the failure
        // is reported. A null message becomes an empty string.
        SdkInitState.interstitialBlocked.set(false)
        handler.clearVideoCache()
        adListener.onAdFailedToLoad(AdsError(0, p1 ?: ""))
    }

    override fun onAdShow(p0: MBridgeIds?) {

    }

    override fun onShowFail(p0: MBridgeIds?, p1: String?) {

    }

    override fun onAdClose(p0: MBridgeIds?, p1: RewardInfo?) {

    }

    override fun onVideoComplete(p0: MBridgeIds?) {

    }

    override fun onAdClicked(p0: MBridgeIds?) {

    }

    override fun onLoadCampaignSuccess(p0: MBridgeIds?) {

    }

    override fun onEndcardShow(p0: MBridgeIds?) {

    }

    override fun onAdCloseWithNIReward(p0: MBridgeIds?, p1: RewardInfo?) {

    }

}

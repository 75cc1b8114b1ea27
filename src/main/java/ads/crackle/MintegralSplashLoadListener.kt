/*
 * Receives Mintegral splash load results. On success, the handler and its ad data are cached
 * together as a two-element list under AdType.AO, revenue is reported, and the listener is told
 * the ad loaded at the bid price. On failure, the shared appOpenBlocked flag is reset and the
 * error is forwarded, with a null message replaced by an empty one.
 */
package ads.crackle

import android.content.Context
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBridgeIds
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class MintegralSplashLoadListener(

        private val price: Double,
        private val context: Context,
        private val adapter: MbridgeSspAdapter,
        private val splashHandler: MBSplashHandler,
        private val adData: Any,
        private val timeoutSeconds: Int,
        private val placement: String,
        private val revenueCallback: (Double) -> Unit,
    private val listener: CrackleAdListener

) : MBSplashLoadListener {

    override fun onLoadSuccessed(p0: MBridgeIds?, p1: Int) {

        val crackleAd = CrackleAd(
                price, 0, 0
        )

        // Code that reads this cache entry must unpack the list in the same order: handler first,
        // then ad data.
        SspManager.cacheAd(
                context = context.applicationContext,
                sspId = adapter.name,
                adType = AdType.AO,
                ad = listOf(splashHandler, adData),
                expireDurationSeconds = when (timeoutSeconds <= 0) {
                    true -> 230
                    false -> timeoutSeconds
                },
                placement = placement,
                crackleAd = crackleAd
        )

        // Example: a price of 4.0 reports 0.004.
        revenueCallback.invoke(price / 1000.0)

        listener.onAdLoaded(price)

    }

    override fun onLoadFailed(ids: MBridgeIds?, message: String?, code: Int) {

        SdkInitState.appOpenBlocked.set(false)

        listener.onAdFailedToLoad(AdsError(code, message.orEmpty()))

    }

    override fun isSupportZoomOut(p0: MBridgeIds?, p1: Boolean) {

    }

}

/*
 * Handles the result of an AdMob app-open ad load. On success it passes the response info to
 * SspManager, caches the ad as type AO with the bid price and placement, routes paid events to the
 * revenue callback, and only then tells the listener the price. On failure it passes the response
 * info on the same way and forwards the AdMob error code and message.
 */
package ads.crackle

import android.content.Context
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AdmobAppOpenLoadCallback(
    private val price: Double,
    private val timeout: Int,
    private val context: Context,
    private val placement: String,
    private val onRevenue: (Double) -> Unit,
    private val listener: CrackleAdListener,
    private val adapter: AdMobSspAdapter
) : AppOpenAd.AppOpenAdLoadCallback() {

    override fun onAdLoaded(ad: AppOpenAd) {
        SspManager.processConfig(context, ad.responseInfo.toString())

        val crackleAd = CrackleAd(price, 0, 0)

        val appContext = context.applicationContext
        SspManager.cacheAd(
            appContext,
            "3",
            AdType.AO,
            ad,
            if (timeout <= 0) 230 else timeout,
            placement,
            crackleAd
        )
        ad.setOnPaidEventListener { adValue -> reportPaidEvent(onRevenue, adValue) }
        listener.onAdLoaded(price)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        SspManager.processConfig(context, loadAdError.responseInfo.toString())
        listener.onAdFailedToLoad(
            AdsError(
                loadAdError.code,
                loadAdError.message
            )
        )
    }

    companion object {
        private fun reportPaidEvent(
            onRevenue: (Double) -> Unit, adValue: AdValue
        ) {
            // AdMob reports value in micros, so 2,500,000 micros becomes 2.5.
            onRevenue((adValue.valueMicros / 1000000.0))
        }
    }

}

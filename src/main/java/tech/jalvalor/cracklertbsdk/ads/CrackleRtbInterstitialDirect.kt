package tech.jalvalor.cracklertbsdk.ads

import android.app.Activity
import android.content.Intent
import app.interstitial.InterstitialTrackingListener
import app.interstitial.loadVast
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbDirectLoadListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.vast.ShowRewarded
import tech.jalvalor.cracklertbsdk.vast.VastAd

/**
 * An interstitial from a VAST tag, without bidding: load(vastUrl) fetches and parses it, show
 * plays it in the video screen. listener hears the load, adListener the showing.
 */
class CrackleRtbInterstitialDirect {
    @JvmField
    var listener: CrackleRtbDirectLoadListener? = null
    @JvmField
    var adListener: CrackleRtbInterstitialAdListener? = null
    var vastAd: VastAd? = null
    var adRef: WeakReference<Activity>? = null

    fun load(vastUrl: String) {
        CoroutineScope(Dispatchers.IO).launch { loadVast(this@CrackleRtbInterstitialDirect, vastUrl) }
    }

    fun show(activity: Activity) {
        val ad = vastAd
        if (ad?.linear == null || adRef != null) {
            adListener?.onAdFailedToDisplay()
            return
        }
        adRef = WeakReference(activity)
        ShowRewarded.listener = InterstitialTrackingListener(this)
        activity.startActivity(
            Intent(activity, ShowRewarded::class.java)
                .putExtra("vast_data", ad)
                .putExtra("ORIENTATION", activity.resources.configuration.orientation)
        )
    }
}

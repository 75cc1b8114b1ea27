package tech.jalvalor.cracklertbsdk.ads

import android.app.Activity
import android.content.Intent
import ads.formats.InterstitialRequest2
import app.interstitial.InterstitialBidHandler
import app.interstitial.VastEventListener
import app.rtb.bidder.BidSession
import app.rtb.bidder.interstitialBidSuspend
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.InterstitialImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial
import tech.jalvalor.cracklertbsdk.vast.VastAd

/**
 * An RTB interstitial: load(price) bids for the placement and parses the winning VAST; show
 * plays it full screen in ShowInterstitial. A loaded ad shows once, within the bid's expiry time
 * (seconds, none when 0).
 */
class CrackleRtbInterstitialAd(val adUnitId: String) {
    @JvmField
    var listener: CrackleRtbInterstitialAdListener? = null
    var vastAd: VastAd? = null
    var bidResponse: BidResponse? = null
    var loaded = false
    var loadedAt = 0L
    var isDisplaying = false
    var displayedRef: WeakReference<Activity>? = null

    fun setListener(listener: CrackleRtbInterstitialAdListener) {
        this.listener = listener
    }

    fun load(price: Double) {
        val request = InterstitialRequest2(adUnitId, price)
        val session = BidSession(InterstitialBidHandler(this))
        CoroutineScope(Dispatchers.IO).launch {
            interstitialBidSuspend(InterstitialImpression(request.placementId, request.price), session)
        }
    }

    fun isReady(): Boolean {
        val expiry = bidResponse?.expTime ?: 0
        return loaded && vastAd != null && !isDisplaying &&
            (expiry <= 0 || System.currentTimeMillis() / 1000 - loadedAt < expiry)
    }

    fun show(activity: Activity) {
        if (!isReady()) {
            listener?.onAdFailedToDisplay()
            return
        }
        loaded = false
        isDisplaying = true
        displayedRef = WeakReference(activity)
        ShowInterstitial.activeAd = VastEventListener(this)
        activity.startActivity(
            Intent(activity, ShowInterstitial::class.java)
                .putExtra("vast_data", vastAd)
                .putExtra("ORIENTATION", activity.resources.configuration.orientation)
        )
    }
}

package tech.jalvalor.cracklertbsdk.ads

import android.app.Activity
import android.content.Intent
import ads.formats.RewardedRequest2
import app.interstitial.RewardedAdEventTracker
import app.interstitial.RewardedBidListener
import app.rtb.bidder.BidSession
import app.rtb.bidder.rewardedBidSuspend
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.RewardedImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener
import tech.jalvalor.cracklertbsdk.vast.ShowRewarded
import tech.jalvalor.cracklertbsdk.vast.VastAd

/**
 * An RTB rewarded video: load(price) bids for the placement and parses the winning VAST; show
 * plays it in ShowRewarded, and the reward comes when it completes. A loaded ad shows once,
 * within the bid's expiry time (seconds, none when 0).
 */
class CrackleRtbRewardedAd(val adUnitId: String) {
    @JvmField
    var listener: CrackleRtbRewardedAdListener? = null
    var vastAd: VastAd? = null
    var bidResponse: BidResponse? = null
    var isLoaded = false
    var loadTime = 0L
    var isShowing = false
    var showRef: WeakReference<Activity>? = null

    fun setListener(listener: CrackleRtbRewardedAdListener) {
        this.listener = listener
    }

    fun load(price: Double) {
        val request = RewardedRequest2(adUnitId, price)
        val session = BidSession(RewardedBidListener(this))
        CoroutineScope(Dispatchers.IO).launch {
            rewardedBidSuspend(RewardedImpression(request.placementId, request.price), session)
        }
    }

    fun isReady(): Boolean {
        val expiry = bidResponse?.expTime ?: 0
        return isLoaded && vastAd != null && !isShowing &&
            (expiry <= 0 || System.currentTimeMillis() - loadTime < expiry * 1000L)
    }

    fun show(activity: Activity) {
        if (!isReady()) {
            listener?.onAdFailedToDisplay()
            return
        }
        isLoaded = false
        isShowing = true
        showRef = WeakReference(activity)
        ShowRewarded.listener = RewardedAdEventTracker(this)
        activity.startActivity(
            Intent(activity, ShowRewarded::class.java)
                .putExtra("vast_data", vastAd)
                .putExtra("ORIENTATION", activity.resources.configuration.orientation)
        )
    }
}

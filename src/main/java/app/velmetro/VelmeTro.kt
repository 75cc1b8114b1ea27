package app.velmetro

import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest

/**
 * The post-bid networks' loads and shows while automation runs. The ad and its listener are the
 * ones the network built; the request carries no floor, and the listeners take the CPM from the
 * automation data instead of the SDK's bid.
 */
object VelmeTro {
    fun sendInMobiItLoadRequest(ad: InMobiInterstitial, listener: InterstitialAdEventListener) {
        ad.load()
    }

    fun sendInMobiRvLoadRequest(ad: InMobiInterstitial, listener: InterstitialAdEventListener) {
        ad.load()
    }

    fun showInMobiItAd(ad: InMobiInterstitial): Boolean {
        if (!ad.isReady()) return false
        ad.show()
        return true
    }

    fun showInMobiRvAd(ad: InMobiInterstitial): Boolean {
        if (!ad.isReady()) return false
        ad.show()
        return true
    }

    fun sendBidMachineItLoadRequest(ad: InterstitialAd, listener: InterstitialListener) {
        ad.setListener(listener)
        ad.load(InterstitialRequest.Builder().build())
    }

    fun sendBidMachineRvLoadRequest(ad: RewardedAd, listener: RewardedListener) {
        ad.setListener(listener)
        ad.load(RewardedRequest.Builder().build())
    }

    fun showBidMachineItAd(ad: InterstitialAd): Boolean {
        if (!ad.canShow()) return false
        ad.show()
        return true
    }

    fun showBidMachineRvAd(ad: RewardedAd): Boolean {
        if (!ad.canShow()) return false
        ad.show()
        return true
    }
}

/*
 * Turns a bid outcome into either a VAST load or a load failure for a rewarded ad. A successful
 * bid starts RewardedVastLoader on an IO coroutine and returns at once, while a bid error goes to
 * the listener with the bid error's code.
 */
package app.interstitial

import biderrors.BidError
import bidding.BidListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.error.AdError

class RewardedBidListener(
    private val ad: CrackleRtbRewardedAd
) : BidListener {

    override fun onBid(response: BidResponse) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                val loader = RewardedVastLoader(
                    ad = ad,
                    response = response
                )
                loader.load()
            }
        } catch (e: Throwable) {
            // Reached only if starting the coroutine throws; errors inside load are handled by the
            // loader itself.
            ad.listener?.onAdLoadFailed(AdError(100, "Vast parsing failed ."))
        }
    }

    override fun onError(error: BidError) {
        ad.listener?.onAdLoadFailed(AdError(error.code, "Bid failed : ${error.message}"))
    }
}

package tech.jalvalor.cracklertbsdk.listeners

import tech.jalvalor.cracklertbsdk.data.AdDataRewarded
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.error.AdError

/**
 * Events of a CrackleRtbRewardedAd, from load to reward and dismissal.
 */
interface CrackleRtbRewardedAdListener {
    fun onAdLoadSucceeded(data: AdDataRewarded)
    fun onAdLoadFailed(error: AdError)
    fun onAdDisplayed()
    fun onAdFailedToDisplay()
    fun onAdImpression()
    fun onAdHidden()
    fun onAdDismissed()
    fun onUserRewarded(rwd: CrackleReward)
    fun onAdClicked()
}

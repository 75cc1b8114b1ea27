package tech.jalvalor.cracklertbsdk.listeners

import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.error.AdError

/**
 * Events of a CrackleRtbBannerView.
 */
interface CrackleRtbBannerViewListener {
    fun onAdLoadSucceeded(data: AdData)
    fun onAdLoadFailed(error: AdError)
    fun onAdDisplayed()
    fun onAdFailedToDisplay()
    fun onAdClicked()
    fun onAdImpression()
    fun onAdDismissed()
}

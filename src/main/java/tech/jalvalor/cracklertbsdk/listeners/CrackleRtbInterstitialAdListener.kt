package tech.jalvalor.cracklertbsdk.listeners

import tech.jalvalor.cracklertbsdk.data.AdDataInterstitial
import tech.jalvalor.cracklertbsdk.error.AdError

/**
 * Events of a CrackleRtbInterstitialAd, from load to dismissal.
 */
interface CrackleRtbInterstitialAdListener {
    fun onAdLoadSucceeded(interstitialAdData: AdDataInterstitial)
    fun onAdLoadFailed(adError: AdError)
    fun onAdDisplayed()
    fun onAdFailedToDisplay()
    fun onAdDismissed()
    fun onAdClicked()
    fun onAdImpression()
    fun onAdHidden()
}

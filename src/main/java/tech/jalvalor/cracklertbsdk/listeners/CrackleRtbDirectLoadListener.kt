package tech.jalvalor.cracklertbsdk.listeners

import tech.jalvalor.cracklertbsdk.error.AdError

/**
 * Load result of a direct (VAST tag, no bidding) interstitial or rewarded ad.
 */
interface CrackleRtbDirectLoadListener {
    fun onAdLoadSucceeded()
    fun onAdLoadFailed(error: AdError)
}

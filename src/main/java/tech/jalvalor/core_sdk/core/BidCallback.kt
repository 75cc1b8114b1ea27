package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.AdsError

/**
 * Where an SSP's in-app bid goes: the bid, or why there is none.
 */
interface BidCallback {
    fun onBidReceived(bid: AdCandidate)
    fun onBidFailed(adsError: AdsError)
}

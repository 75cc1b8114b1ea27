/*
 * Bid callback that adds each received bid to a list passed in by its creator and, on every
 * outcome, hands that list, a shared pending counter and the success and failure callbacks to
 * BidManager2.deliverBids.
 */
package app.ads2

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdErrorFactory
import tech.jalvalor.core_sdk.core.BidCallback
import tech.jalvalor.core_sdk.core.BidManager2

class BidResultListener(
    private val bids: ArrayList<AdCandidate>,
    private val pending: Ref.IntRef,
    private val onComplete: (AdCandidate) -> Unit,
    private val onFailure: (AdsError) -> Unit
) : BidCallback {
    override fun onBidReceived(crackleInAppBid: AdCandidate) {
        bids.add(crackleInAppBid)
        BidManager2.deliverBids(pending, onComplete, bids, onFailure, AdErrorFactory.getInternalError())
    }

    override fun onBidFailed(adsError: AdsError) {
        // The shared count drops before delivery here, while a received bid leaves it unchanged.
        pending.element--
        BidManager2.deliverBids(pending, onComplete, bids, onFailure, adsError)
    }
}

/*
 * Small helpers over AdCandidate: an expiry check, adding a valid bid from another network to the
 * shared cacheBidSet under its lock, and replacing a bid owned by a given SSP with an empty
 * AdCandidate.
 */
package app.ads2

import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.BidManager2.cacheBidSet

internal object CachedBidUtils {

fun isActive(bid: AdCandidate): Boolean =
    bid.network.isNotEmpty() && bid.expiry > System.currentTimeMillis()

fun cacheBid(bid: AdCandidate, sspName: String) {

    if (bid.network != sspName && bid.valid) {
        synchronized(cacheBidSet) {
            cacheBidSet.add(bid)
        }
    }

}

fun resetBidForSsp(bid: AdCandidate, sspName: String): AdCandidate {
    return if (bid.network == sspName) AdCandidate() else bid
}
}

package app.ads2

import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.cacheBidSet

/**
 * A candidate is active only if it has an SSP name and its expiry is still in the future.
 */
internal fun AdCandidate.isActive(): Boolean =
    ssp.isNotEmpty() && expiry > System.currentTimeMillis()

internal fun AdCandidate.cacheBid(sspName: String) {

    // Only available bids from other SSPs are kept. The shared set is locked while adding.
    if (ssp != sspName && isAvailable) {
        synchronized(cacheBidSet) {
            cacheBidSet.add(this)
        }
    }

}

internal fun AdCandidate.resetBidForSsp(sspName: String): AdCandidate {
    return if (ssp == sspName) AdCandidate() else this
}

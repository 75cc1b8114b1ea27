package bidding

import biderrors.BidError
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse

/**
 * Result of one bid call: the winning bid, or the error (HTTP status or -1).
 */
interface BidListener {
    fun onBid(response: BidResponse)
    fun onError(error: BidError)
}

/*
 * Converts a bid SDK response into a BidCallback outcome. A priced response becomes an
 * AdCandidate. A missing price, a null response or a failure clears the format's blocked flag on
 * owner and reports an AdsError with code -1.
 */
package ads.crackle

import android.content.Context
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidResponsed
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdCandidate
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.BidCallback

internal class BidResponseListener(
    private val owner: CrackleBidAdapter,
    private val adType: AdType,
    private val bidCallback: BidCallback,
    private val placement: String,
    private val context: Context
) : BidListennning {
    override fun onSuccessed(bidResponsed: BidResponsed?) {
        // A null response also takes the else branch. The 3,000,000 ms validity window equals 50
        // minutes.
        if (bidResponsed?.price != null) {
            // The bid stays valid for 3,000,000 ms after it was received
            bidCallback.onBidReceived(
                AdCandidate(
                    bidResponsed.price.toDouble(), System.currentTimeMillis() + 3000000,
                    "5",
                    bidResponsed.bidToken, placement, true))
        } else {
            owner.setFormatBlocked(adType = adType, blocked = false)
            // The safe call sends the loss notice only when a response object exists.
            bidResponsed?.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            bidCallback.onBidFailed(AdsError(-1, "Has no bid"))
        }
    }

    override fun onFailed(msg: String?) {
        owner.setFormatBlocked(adType = adType, blocked = false)
        // A null message is reported as an empty string.
        bidCallback.onBidFailed(AdsError(-1, msg ?: ""))
    }
}

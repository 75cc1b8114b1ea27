/*
 * Starts a bid for one ad format. bidParams must split on "~" into exactly two parts, which are
 * passed with the price to a BidManager; banner-like formats get a sized request instead. The
 * outcome is reported later through a BidResponseListener. On a malformed string or any thrown
 * exception, the function clears the format's blocked flag on owner and reports an internal error
 * through bidCallback.
 */
package ads.crackle

import android.content.Context
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidManager
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.BidCallback

suspend fun bidRequest(
    bidParams: String,
    price: Double,
    adType: AdType,
    useDefaultSize: Boolean,
    owner: CrackleBidAdapter,
    bidCallback: BidCallback,
    placement: String,
    context: Context
) {
    // runCatching catches any exception from parsing or from the SDK calls, so such a failure
    // falls through to the failure steps at the end.
    runCatching {
        val params = bidParams.split("~")
        // "a~b" yields two parts and proceeds; "ab" or "a~b~c" skips straight to the failure
        // steps.
        if (params.size == 2) {
            // This unsized manager is kept only for non-banner formats; the branch below replaces
            // it for banner formats.
            var bidManager = BidManager(
                params[0],
                params[1],
                price.toString()
            )
            // Banner formats bid with an explicit size
            if (adType is AdType.Banner2
                || adType is AdType.Unified
                || adType is AdType.LB
                || adType is AdType.LU
                || adType == AdType.RB
                || adType == AdType.RU
                || adType == AdType.LeB
                || adType == AdType.LeU
                || adType is AdType.AB
                || adType is AdType.AU
                || adType is AdType.CB
                || adType is AdType.CU
            ) {
                // With the default size, every banner format bids as 320 by 50.
                if (useDefaultSize) {
                    bidManager = BidManager(
                        BannerBidRequestParams(
                            params[0],
                            params[1],
                            price.toString(),
                            320,
                            50
                        )
                    )
                } else {
                    // Otherwise owner maps the format to its own width and height.
                    val size = owner.toBannerSize(adType)
                    bidManager = BidManager(
                        BannerBidRequestParams(
                            params[0],
                            params[1],
                            price.toString(),
                            size.width,
                            size.height
                        )
                    )
                }
            }
            // The listener is attached before bid(), and it carries owner, format and placement so
            // that it can settle the result later.
            bidManager.setBidListener(
                BidResponseListener(
                    owner,
                    adType,
                    bidCallback,
                    placement,
                    context
                )
            )
            bidManager.bid()
            // runCatching is inline, so this return exits bidRequest itself and skips the failure
            // steps.
            return
        }
    }
    owner.setFormatBlocked(adType = adType, blocked = false)
    bidCallback.onBidFailed(owner.createInternalError())
}

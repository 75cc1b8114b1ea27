/*
 * Builds a banner bid request from session-wide state, sends it through the bid API and reports
 * the result to the session listener. A 200 response with a body goes to onBid, 204 becomes
 * NO_FILL, and any other code passes its status message through. Failures before a response exists
 * are reported as -1, except coroutine cancellation.
 */
package app.rtb.bidder

import biderrors.BidError
import kotlin.coroutines.cancellation.CancellationException
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.BannerImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.request.BannerBidRequest

/**
 * If the impression is not a BannerImpression, or any session field is null, the first try block
 * throws and the listener gets -1 "Network Error".
 */
internal suspend fun bannerBidSuspend(impression: Any?, session: BidSession) {
    val call = try {
        BannerBidRequest(
            requireNotNull(BidSession.device),
            requireNotNull(BidSession.user),
            impression as BannerImpression,
            requireNotNull(BidSession.app),
            500,
            "USD",
            requireNotNull(BidSession.regulation)
        ).let { BidSession.bidApi!!.fetchBannerBid(it) }
    } catch (error: Throwable) {
        // Rethrowing lets coroutine cancellation propagate instead of being reported as a false
        // network error.
        if (error is CancellationException) throw error
        session.listener?.onError(BidError(-1, "Network Error"))
        return
    }
    try {
        when (val code = call.code) {
            // If the body is null on a 200, the listener gets code 400.
            200 -> call.body
                ?.let { session.listener?.onBid(it as BidResponse) }
                ?: session.listener?.onError(BidError(400, "Response body is null"))
            204 -> session.listener?.onError(BidError(code, "NO_FILL"))
            else -> session.listener?.onError(BidError(code, call.statusMsg))
        }
    } catch (t: Throwable) {
        session.listener?.onError(BidError(-1, "Network Error"))
    }
}

/*
 * Mirrors the banner path, but builds an InterstitialBidRequest and calls fetchInterstitialBid.
 * Session device, user, app, regulation and bidApi must all be set. A missing field, or an
 * impression of the wrong type, makes the request step fail and report -1. The response code then
 * picks onBid, NO_FILL or a passthrough error.
 */
package app.rtb.bidder

import biderrors.BidError
import kotlin.coroutines.cancellation.CancellationException
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.InterstitialImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.request.InterstitialBidRequest

internal suspend fun interstitialBidSuspend(impression: Any?, session: BidSession) {
    val call = try {
        InterstitialBidRequest(
            requireNotNull(BidSession.device),
            requireNotNull(BidSession.user),
            impression as InterstitialImpression,
            requireNotNull(BidSession.app),
            500,
            "USD",
            requireNotNull(BidSession.regulation)
        ).let { BidSession.bidApi!!.fetchInterstitialBid(it) }
    } catch (error: Throwable) {
        // Cancellation must escape. Catching it here would cancel nothing and would give the
        // listener a spurious error.
        if (error is CancellationException) throw error
        session.listener?.onError(BidError(-1, "Network Error"))
        return
    }
    try {
        when (val code = call.code) {
            // The body is cast to BidResponse. A failed cast falls into the catch below as -1.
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

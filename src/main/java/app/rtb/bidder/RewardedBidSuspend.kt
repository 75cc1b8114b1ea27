package app.rtb.bidder

import biderrors.BidError
import kotlin.coroutines.cancellation.CancellationException
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.RewardedImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.request.RewardedBidRequest
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse

/**
 * The rewarded form of bannerBidSuspend and interstitialBidSuspend: the same request fields, the
 * same status handling.
 */
internal suspend fun rewardedBidSuspend(impression: Any?, session: BidSession) {
    val call = try {
        RewardedBidRequest(
            requireNotNull(BidSession.device),
            requireNotNull(BidSession.user),
            impression as RewardedImpression,
            requireNotNull(BidSession.app),
            500,
            "USD",
            requireNotNull(BidSession.regulation)
        ).let { BidSession.bidApi!!.fetchRewardedBid(it) }
    } catch (error: Throwable) {
        if (error is CancellationException) throw error
        session.listener?.onError(BidError(-1, "Network Error"))
        return
    }
    try {
        when (val code = call.code) {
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

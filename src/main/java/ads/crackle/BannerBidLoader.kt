/*
 * Loads a Mintegral banner from a bid: splits the placement key, builds and initialises an
 * MBBannerView, attaches a MintegralBannerListener carrying the price, timeout and callbacks, then
 * loads the bid payload. A malformed key, a non-string payload or any thrown exception all end in
 * an internal load-failure report to the listener.
 */
package ads.crackle

import android.content.Context
import com.mbridge.msdk.out.MBBannerView
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal suspend fun BannerBidLoader(
    price: Double,
    timeout: Int,
    context: Context,
    bidPayload: Any?,
    placementKey: String,
    placementId: String,
    onImpression: () -> Unit,
    onPaidEvent: (Double) -> Unit,
    adSpec: AdType,
    listener: CrackleAdViewAdListener,
    adUtils: MbridgeSspAdapter,
) {
    runCatching {
        val impKey = placementKey.split("~")
        // A key such as "a~b" gives two parts; any other count, or a non-String payload, leaves
        // the lambda early and falls through to the failure report.
        if (impKey.size != 2 || bidPayload !is String) return@runCatching
        val adView = MBBannerView(context)
        val bannerSize = adUtils.toBannerSize(adSpec)
        adView.setRefreshTime(0)
        adView.init(bannerSize, impKey[0], impKey[1])

        adView.setBannerAdListener(
            MintegralBannerListener(
                adView,
                listener,
                context,
                price,
                bannerSize,
                adUtils,
                adSpec,
                timeout,
                placementId,
                onPaidEvent,
                onImpression
            )
        )
        adView.loadFromBid(bidPayload)
        // This returns from the whole function, so the failure report below runs only after an
        // early exit or a caught exception.
        return
    }
    listener.onAdFailedToLoad(adUtils.createInternalError())
    return
}

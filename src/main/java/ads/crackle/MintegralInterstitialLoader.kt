/*
 * Starts a Mintegral bid interstitial load. The id string is split into app and unit ids, the bid
 * payload must be a String, and an InterstitialLoadListener receives the outcome. Any throw clears
 * SdkInitState.interstitialBlocked and reports the adapter's internal error.
 */
package ads.crackle

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import tech.jalvalor.core_sdk.listener.CrackleAdListener

suspend fun mintegralInterstitialLoader(
    cpm: Double,
    timeout: Int,
    context: Context,
    requestPayload: Any,
    adUnitIds: String,
    placement: String,
    cpmCallback: (Double) -> Unit,
    listener: CrackleAdListener,
    converter: MbridgeSspAdapter
): Unit = try {
    // Expects two ids joined by '~'
    val (appId, adUnitId) = adUnitIds.split("~").also {
        // "a~b" gives appId a and adUnitId b, while "a" or "a~b~c" throws and goes to the catch.
        if (it.size != 2) throw Exception()
    }
    val bidRequest = if (requestPayload is String) requestPayload
    else throw Exception()

    MBBidNewInterstitialHandler(context, appId, adUnitId).let { handler ->
        handler.setInterstitialVideoListener(
            InterstitialLoadListener(
                cpm,
                context,
                converter,
                handler,
                timeout,
                placement,
                cpmCallback,
                listener
            )
        )
        // Muting is applied before loadFromBid whenever the shared muted flag is set.
        if (SdkInitState.muted.get()) handler.playVideoMute(1)
        handler.loadFromBid(bidRequest)
    }
} catch (_: Throwable) {
    SdkInitState.interstitialBlocked.set(false)
    listener.onAdFailedToLoad(
        converter.createInternalError()
    )
}

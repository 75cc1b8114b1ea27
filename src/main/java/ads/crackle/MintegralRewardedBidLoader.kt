/*
 * Loads a Mintegral rewarded video from a bid token. load splits the ids, builds a bid reward
 * handler and hooks a MintegralBidVideoListener that also holds the handler. It then applies the
 * global mute setting and starts loading from the token. Bad input or any thrown error clears
 * SdkInitState.rewardedBlocked and reports an internal error instead.
 */
package ads.crackle

import android.content.Context
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class MintegralRewardedBidLoader(
    private val price: Double,
    private val timeoutSeconds: Int,
    private val context: Context, private val bidToken: Any,
    private val adUnitIds: String,
    private val placementId: String,
    private val onPaidEvent: (Double) -> Unit,
    private val listener: CrackleAdListener,
    private val adapter: MbridgeSspAdapter
) {
    fun load() {
        try {
            // Both Mintegral ids come in one string, joined by "~"
            val ids = adUnitIds.split("~")
            // Exactly two parts and a String token are required: "a~b" passes, while "a" or
            // "a~b~c" fail.
            if (ids.size == 2 && bidToken is String) {
                val handler = MBBidRewardVideoHandler(context, ids[0], ids[1])
                handler.hookRewardVideo(
                    MintegralBidVideoListener(
                        handler,
                        listener,
                        price,
                        context,
                        adapter,
                        timeoutSeconds,
                        placementId,
                        onPaidEvent
                    ),
                    EmptyRewardListener()
                )
                // Mute is applied before loadFromBid is called.
                if (SdkInitState.muted.get()) handler.playVideoMute(1)
                handler.loadFromBid(bidToken)

            } else {
                // Each failure path resets rewardedBlocked before notifying the listener.
                SdkInitState.rewardedBlocked.set(false)
                listener.onAdFailedToLoad(adapter.createInternalError())
            }
        } catch (_: Throwable) {
            SdkInitState.rewardedBlocked.set(false)
            listener.onAdFailedToLoad(adapter.createInternalError())
        }
    }
}

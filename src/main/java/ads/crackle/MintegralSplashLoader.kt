/*
 * Preloads a Mintegral splash ad from a bid token. The ids string is split in two for
 * MBSplashHandler. A MintegralSplashLoadListener receives the handler and token along with the
 * pricing and placement data. preLoadByToken starts the load only after that listener is set. Bad
 * ids, a non-String token or any thrown error clear SdkInitState.appOpenBlocked and report an
 * internal error.
 */
package ads.crackle

import android.content.Context
import com.mbridge.msdk.out.MBSplashHandler
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class MintegralSplashLoader(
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
            // A token that is not a String, or ids not in exactly two parts, skips loading.
            if (ids.size == 2 && bidToken is String) {
                val handler = MBSplashHandler(ids[0], ids[1])
                handler.setSplashLoadListener(
                    MintegralSplashLoadListener(
                        price,
                        context,
                        adapter,
                        handler,
                        bidToken,
                        timeoutSeconds,
                        placementId,
                        onPaidEvent,
                        listener
                    )
                )
                handler.preLoadByToken(bidToken)

            } else {
                SdkInitState.appOpenBlocked.set(false)
                listener.onAdFailedToLoad(adapter.createInternalError())
            }
        } catch (_: Throwable) {
            SdkInitState.appOpenBlocked.set(false)
            listener.onAdFailedToLoad(adapter.createInternalError())
        }
    }
}

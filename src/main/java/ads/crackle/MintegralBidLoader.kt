/*
 * Starts a Mintegral bidding native load from a two-part placement key and a bid token. It wires a
 * MintegralNativeAdListener that caches and reports the ad once it arrives. Any invalid input or
 * thrown error is reported at once as an internal error.
 */
package ads.crackle

import android.content.Context
import com.mbridge.msdk.out.MBBidNativeHandler
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class MintegralBidLoader(
    private val price: Double,
    private val timeout: Int,
    private val context: Context,
    private val bidToken: Any?,
    private val placementKey: String,
    private val placement: String,
    private val onImpression: () -> Unit,
    private val onRevenue: (Double) -> Unit,
    private val adType: AdType,
    private val listener: CrackleAdViewAdListener,
    private val errorMapper: MbridgeSspAdapter,
) {

    fun load() {
        try {
            val ids = placementKey.split("~")
            // The key must split on "~" into exactly two ids, so "a~b" yields "a" and "b", while
            // "a" or "a~b~c" falls through to the internal error. A non-String token also fails.
            if (ids.size == 2 && bidToken is String) {
                val properties = MBBidNativeHandler.getNativeProperties(
                    ids[0],
                    ids[1]
                )
                val nativeHandler = MBBidNativeHandler(properties, context)
                nativeHandler.setAdListener(
                    MintegralNativeAdListener(
                        listener,
                        nativeHandler,
                        price,
                        context,
                        errorMapper,
                        adType,
                        timeout,
                        placement,
                        onRevenue,
                        onImpression
                    )
                )
                nativeHandler.bidLoad(bidToken)
                // The return skips the failure report below, so later outcomes reach the caller
                // only through the native ad listener.
                return
            }
        } catch (_: Throwable) {
        }
        listener.onAdFailedToLoad(errorMapper.createInternalError())
    }
}

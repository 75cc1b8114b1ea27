/*
 * Implements a placement whose load, show and availability calls go to a swappable delegate, with
 * an INVALID type short-circuiting plain loads and shows. Suspend and listener-based loads share
 * one callback path launched on the supplied scope. The show and expiry listeners are only stored
 * here and invoked by the controller when the JS side reports events.
 */
package placement

import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener
import com.hyprmx.android.sdk.placement.HyprMXPlacementExpiryListener
import com.hyprmx.android.sdk.placement.HyprMXShowListener
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Placement that hands loading, showing and availability checks to its delegate.
 */
internal class PlacementImpl(
    var delegate: PlacementDelegator,
    override var type: PlacementType,
    override val name: String,
    private val scope: CoroutineScope
) : Placement, CoroutineScope {
    var expiryListener: HyprMXPlacementExpiryListener? = null
    var showListener: HyprMXShowListener? = null

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Both suspend loads wait on the same callback path that the listener overloads use.
     */
    override suspend fun loadAd(): Boolean = loadAdWithCallback()

    override suspend fun loadAd(bidResponse: String): Boolean = loadAdWithBidCallback(bidResponse)

    override fun loadAd(listener: HyprMXLoadAdListener) = loadAdWithCallback(listener::onAdLoaded)

    override fun loadAd(bidResponse: String, listener: HyprMXLoadAdListener) =
        loadAdWithBidCallback(bidResponse, listener::onAdLoaded)

    /**
     * Suspends until the callback delivers the load result.
     */
    private suspend fun loadAdWithCallback(): Boolean =
        suspendCoroutine { continuation -> loadAdWithCallback { continuation.resume(it) } }

    private suspend fun loadAdWithBidCallback(bidResponse: String): Boolean =
        suspendCoroutine { continuation -> loadAdWithBidCallback(bidResponse) { continuation.resume(it) } }

    private fun loadAdWithCallback(callback: (Boolean) -> Unit) {
        // INVALID placements answer false at once on the caller's thread, without reaching the
        // delegate.
        if (type == PlacementType.INVALID) {
            HyprMXLog.e("loadAd was called on an invalid placement!")
            callback(false)
        } else {
            // The delegate's suspend load runs in the placement's scope; the callback fires from
            // that coroutine.
            scope.launch {
                callback(delegate.loadAd(name))
            }
        }
    }

    private fun loadAdWithBidCallback(bidResponse: String, callback: (Boolean) -> Unit) {
        scope.launch {
            callback(delegate.loadAdWithBid(name, bidResponse))
        }
    }

    override fun setPlacementExpiryListener(listener: HyprMXPlacementExpiryListener?) {
        expiryListener = listener
    }

    override fun showAd(listener: HyprMXShowListener) {
        // An invalid placement still gives the listener a full started, display error,
        // closed(false) sequence and is not remembered as showListener.
        if (type == PlacementType.INVALID) {
            HyprMXLog.e("showAd called on an invalid placement!")
            listener.apply {
                onAdStarted(this@PlacementImpl)
                onAdDisplayError(this@PlacementImpl, HyprMXErrors.PLACEMENT_DOES_NOT_EXIST)
                onAdClosed(this@PlacementImpl, false)
            }
            return
        }
        // Stored before showing so the controller's adImpression can reach this listener; a later
        // showAd replaces it.
        showListener = listener
        delegate.showPlacement(name)
    }

    override fun isAdAvailable(): Boolean = delegate.isAdAvailable(name)
}

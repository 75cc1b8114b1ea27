/*
 * Handles the result of a Fyber banner request. On failure the spot is destroyed, and the error
 * enum's ordinal and name become the AdsError. On success a centred wrap-content FrameLayout is
 * bound to the controller and the content size is turned into dp. The frame and spot are then
 * cached together before the listener is told the cpm.
 */
package ads.crackle

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class FyberBannerRequestListener(
    private val context: Context,
    private val controller: InneractiveAdViewUnitController,
    private val cpm: Double,
    private val adapter: FyberSspAdapter,
    private val adFormat: AdType,
    private val spot: InneractiveAdSpot,
    private val timeout: Int,
    private val placement: String,
    private val listener: CrackleAdViewAdListener
) : InneractiveAdSpot.RequestListener {

    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        // A failure destroys the spot and caches nothing.
        spot.destroy()
        listener.onAdFailedToLoad(
            AdsError(inneractiveErrorCode.ordinal, inneractiveErrorCode.name)
        )
    }

    override fun onInneractiveSuccessfulAdRequest(
        inneractiveAdSpot: InneractiveAdSpot
    ) {
        val unitRoot = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        }
        controller.bindView(unitRoot)
        // Ad content size converted from pixels to dp
        val adWidth = (controller.adContentWidth / context.resources.displayMetrics.density).toInt()
        val adHeight = (controller.adContentHeight / context.resources.displayMetrics.density).toInt()
        // The cpm stored here is the bid value given at construction, not one read from the
        // controller.
        val ad = CrackleAd(cpm, adWidth, adHeight)
        // Cached before onAdLoaded, so the listener only hears of stored ads. A timeout of zero or
        // less falls back to 55.
        SspManager.cacheAd(
            context.applicationContext, "6", adFormat, listOf(unitRoot, spot),
            if (timeout > 0) timeout else 55, placement, ad
        )
        // This is reported only after caching, and with the same bid cpm.
        listener.onAdLoaded(cpm)
    }

}

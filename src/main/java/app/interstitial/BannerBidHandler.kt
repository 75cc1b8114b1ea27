/*
 * Receives bid results for a banner view and applies them on the main thread. A winning bid
 * replaces any creative already attached, resizes the view to the creative size converted from dp
 * to pixels, reattaches the creative view and reports price and size to the listener. A failed bid
 * goes straight to the listener.
 */
package app.interstitial

import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import biderrors.BidError
import bidding.BidListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.error.AdError

internal class BannerBidHandler(private val view: CrackleRtbBannerView) : BidListener {

    override fun onBid(response: BidResponse) {
        try {
            // Android views may only be changed from the UI thread, so the whole update is posted
            // to the view's main handler instead of running on the calling thread.
            view.mainHandler.post {
                applyBidResponse(view, response)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Errors are reported at once without posting, so the listener runs on whichever thread
     * delivered the error.
     */
    override fun onError(error: BidError) {
        view.listener?.onAdLoadFailed(AdError(error.code, "Bid failed : ${error.message}"))
    }

    private fun applyBidResponse(view: CrackleRtbBannerView, response: BidResponse) {
        // A creative is already shown: detach it and reset its state before loading the new one
        if (view.mraidView?.parent != null) {
            // Clearing bidResponse and adDisplayed lets BannerVisibilityHandler report a fresh
            // display and impression for the next creative.
            view.bidResponse = null
            view.adDisplayed = false
            view.removeView(view.mraidView)

            // The creative view is reused, not recreated, so its load, touch, position and state
            // fields go back to start values before new markup is set.
            try {
                view.mraidView?.webView?.stopLoading()
                view.mraidView?.wasTouched = false
                view.mraidView?.webViewLoaded = false
                view.mraidView?.pageFinished = false
                view.mraidView?.currentPosition = Rect()
                view.mraidView?.state = 0
                view.mraidView?.loadedAdData = null
            } catch (e: Throwable) {
            }
        }

        // The new response is stored before setAdData so later visibility and click handling read
        // this bid's trackers.
        view.bidResponse = response
        view.mraidView?.setAdData(response.adm)

        // A missing size falls back to 0, which yields a 0-pixel dimension below.
        val originalWidth = view.bidResponse?.creativeWidth ?: 0
        val originalHeight = view.bidResponse?.creativeHeight ?: 0

        val widthDp = originalWidth

        var widthPx = 0
        try {
            // Scales dp by screen density and truncates, e.g. 320 dp at density 2.75 gives 880 px,
            // and 50 dp gives 137.5, cut to 137.
            widthPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                widthDp.toFloat(),
                view.context.resources.displayMetrics
            ).toInt()
        } catch (e: Throwable) {
        }

        val heightDp = originalHeight
        var heightPx = 0
        try {
            heightPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightDp.toFloat(),
                view.context.resources.displayMetrics
            ).toInt()
        } catch (e: Throwable) {
        }

        view.layoutParams = FrameLayout.LayoutParams(
            widthPx,
            heightPx,
            Gravity.CENTER
        )
        view.addView(view.mraidView)
        // The listener gets the creative size in dp, not the converted pixel size.
        view.listener?.onAdLoadSucceeded(
            AdData(
                response.price,
                response.cur,
                originalWidth,
                originalHeight
            )
        )
    }
}

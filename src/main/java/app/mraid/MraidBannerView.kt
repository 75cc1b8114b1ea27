/*
 * Builds the banner form of an MRAID view. On construction it queues a step on the main thread
 * that clears the web view's background and adds the web view as a full-size child, anchored at
 * the top centre.
 */
package app.mraid

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import app.interstitial.BannerVisibilityHandler
import app.interstitial.NativeFeatureListener

class MraidBannerView(context: Context, viewListener: BannerVisibilityHandler, nativeFeatureListener: NativeFeatureListener, supportedNativeFeatures: List<String>) : MraidView(context, viewListener, nativeFeatureListener, supportedNativeFeatures) {
    init {
        try {
            val handler = Handler(Looper.getMainLooper())
            // Posting to the main looper runs the layout step after the constructor returns, on
            // the UI thread; any Throwable from creating the handler or posting is swallowed.
            handler.post { configureWebView(this@MraidBannerView) }
        } catch (e: Throwable) {
        }
    }

    companion object {
        // Makes the web view transparent and attaches it full size, anchored at the top centre.
        private fun configureWebView(bannerView: MraidBannerView) {
            bannerView.webView.setBackgroundColor(Color.TRANSPARENT)
            // -1 is MATCH_PARENT for both width and height.
            val layoutParams = FrameLayout.LayoutParams(-1, -1)
            layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            bannerView.addView(bannerView.webView, layoutParams)
        }
    }
}

package app.mraid

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import app.interstitial.BannerVisibilityHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder

class MraidWebViewClient(bannerView: MraidBannerView) : WebViewClient() {
        val mraidView: MraidView = bannerView

        public override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            CoroutineScope(Dispatchers.Main).launch(block = PageFinishedCoroutine(mraidView))
            try {
                // State 0 is "loading" in the array below, so this setup runs only while loading;
                // once the state is set to 1, later page loads skip it.
                if (mraidView.state == 0) {
                    mraidView.pageFinished = true
                    mraidView.evaluateJs("mraid.setPlacementType('');")
                    mraidView.sendPlatformInfo()
                    mraidView.sendSupports()
                    // If the view is not laid out yet, the state stays 0, and no sizes or ready
                    // event are sent from here.
                    if (mraidView.laidOut) {
                        val screenSize = mraidView.screenSize
                        mraidView.evaluateJs("mraid.setScreenSize(" + mraidView.pixelsToDip(screenSize.width) + "," + mraidView.pixelsToDip(screenSize.height) + ");")
                        val maxSize = mraidView.maxSize
                        mraidView.evaluateJs("mraid.setMaxSize(" + mraidView.pixelsToDip(maxSize.width) + "," + mraidView.pixelsToDip(maxSize.height) + ");")
                        mraidView.updatePosition(true)
                        val position = mraidView.defaultPosition
                        mraidView.evaluateJs("mraid.setDefaultPosition(" + mraidView.pixelsToDip(position.left) + "," + mraidView.pixelsToDip(position.top) + "," + mraidView.pixelsToDip(position.width()) + "," + mraidView.pixelsToDip(position.height()) + ");")
                        mraidView.state = 1
                        // The state is used as an index into the names, so 1 sends
                        // fireStateChangeEvent('default').
                        mraidView.evaluateJs("mraid.fireStateChangeEvent('" + arrayOf("loading", "default", "expanded", "resized", "hidden")[mraidView.state] + "');")
                        mraidView.evaluateJs("mraid.fireReadyEvent();")
                        // A non-viewable view fires nothing here; only true is reported.
                        if (mraidView.viewable) {
                            mraidView.evaluateJs("mraid.fireViewableChangeEvent(" + mraidView.viewable + ");")
                            (mraidView.listener as BannerVisibilityHandler).onVisibilityChanged(mraidView.viewable)
                        }
                    }
                    if (!mraidView.webViewLoaded) {
                        mraidView.webViewLoaded = true
                    }
                }
            } catch (e: Throwable) {
            }
        }

        public override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            (mraidView.listener as BannerVisibilityHandler).view.listener?.onAdFailedToDisplay()
            // Returning true tells the WebView the crash was handled, so the app process is not
            // killed.
            return true
        }

        public override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            try {
                if (url.startsWith("mraid://")) {
                    mraidView.dispatchCommand(url)
                }
                else
                {
                    val encodedUrl = URLEncoder.encode(url, "UTF-8")
                    mraidView.handleUrl(encodedUrl)
                }
            }
            catch(e: Throwable)
            {}
            // Always returns true, even after a swallowed exception, so the web view never
            // navigates by itself.
            return true
        }
    }

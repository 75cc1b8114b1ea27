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
                // State 0 is "loading" in the name table below, so setup runs only on a finish
                // that happens while still loading.
                if (mraidView.state == 0) {
                    mraidView.pageFinished = true
                    mraidView.injectJavaScript("mraid.setPlacementType('');")
                    MraidView.initMraidProperties(mraidView)
                    MraidView.initMraidSettings(mraidView)
                    // Without ready sizes the state stays 0, so a later page finish can run the
                    // setup again.
                    if (mraidView.sizesReady) {
                        val screenSize = mraidView.screenSize
                        mraidView.injectJavaScript("mraid.setScreenSize(" + mraidView.toDp(screenSize.width) + "," + mraidView.toDp(screenSize.height) + ");")
                        val maxSize = mraidView.maxSize
                        mraidView.injectJavaScript("mraid.setMaxSize(" + mraidView.toDp(maxSize.width) + "," + mraidView.toDp(maxSize.height) + ");")
                        mraidView.updateCurrentPosition()
                        val position = mraidView.defaultPosition
                        mraidView.injectJavaScript("mraid.setDefaultPosition(" + mraidView.toDp(position.left) + "," + mraidView.toDp(position.top) + "," + mraidView.toDp(position.width()) + "," + mraidView.toDp(position.height()) + ");")
                        // Set before the event fires so the name sent to the script is "default".
                        mraidView.state = 1
                        mraidView.injectJavaScript("mraid.fireStateChangeEvent('" + arrayOf("loading", "default", "expanded", "resized", "hidden")[mraidView.state] + "');")
                        mraidView.injectJavaScript("mraid.fireReadyEvent();")
                        if (mraidView.isViewable) {
                            mraidView.injectJavaScript("mraid.fireViewableChangeEvent(" + mraidView.isViewable + ");")
                            (mraidView.listener as BannerVisibilityHandler).onViewableChanged(mraidView.isViewable)
                        }
                    }
                    if (!mraidView.webViewLoaded) {
                        mraidView.webViewLoaded = true
                    }
                }
            } catch (e: Throwable) {
            }
        }

        /**
         * Returning true keeps the app process alive after the renderer dies; the failure goes to
         * the ad listener instead.
         */
        public override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            (mraidView.listener as BannerVisibilityHandler).view.adListener?.onAdFailedToDisplay()
            return true
        }

        public override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            try {
                if (url.startsWith("mraid://")) {
                    MraidView.dispatchCommand(mraidView, url)
                }
                else
                {
                    // Non-command URLs are percent-encoded, so handleUrl receives an encoded
                    // string.
                    val encodedUrl = URLEncoder.encode(url, "UTF-8")
                    MraidView.handleUrl(mraidView, encodedUrl)
                }
            }
            catch(e: Throwable)
            {}
            // Always true, even after an exception, so the WebView never navigates on its own.
            return true
        }
    }

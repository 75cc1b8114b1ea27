/*
 * Handles WebView callbacks for an interstitial ad page. Main-frame network failures report VAST
 * error 900 to the active ad and finish the interstitial, while a crashed renderer only destroys
 * its view. When a page finishes loading, the client starts the page's video script with the skip
 * offset and launches the countdown on the main thread. It unpauses the countdown only when the
 * finished page is the client's own url.
 */
package app.tracking.events

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial

class InterstitialWebClient(
    val interstitial: ShowInterstitial,
    val url: String
) : WebViewClient() {
    /**
     * The older error callback is left empty, so errors reported through it are ignored.
     */
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        try {
            if (error != null && request?.isForMainFrame == true) {
                // Only main-frame host lookup, connect and timeout failures end the ad; every other
                // error falls through to the default handling.
                if (error.errorCode == ERROR_HOST_LOOKUP || error.errorCode == ERROR_CONNECT || error.errorCode == ERROR_TIMEOUT) {
                    ShowInterstitial.activeAd?.onVastError(900)
                    interstitial.finish()
                    return
                }
            }
            super.onReceivedError(view, request, error)
        } catch (_: Throwable) {
        }
    }

    /**
     * Returning true tells WebView the app handled the crash, so the app process is not killed
     * with it.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        view?.destroy()
        return true
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        try {
            // A missing ad, linear or skip offset falls back to 5.0 seconds.
            val skipTime = interstitial.vastAd?.linear?.skipOffset ?: 5.0
            interstitial.webView?.evaluateJavascript("beginVideo(${skipTime})", null)

            if (url == this.url) {
                interstitial.webView?.evaluateJavascript("countdownPaused = false;", null)
            }
            CoroutineScope(Dispatchers.Main).launch {
                Utils.StartVideoCountdown(
                    interstitial,
                    skipTime
                )
            }


        } catch (e: Throwable) {
        }

        // This still runs when the script calls throw, because the catch above swallows the error.
        super.onPageFinished(view, url)
    }
}

package app.tracking.events

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.vast.ShowRewarded

/**
 * Ends the rewarded activity on network failures and starts the video and countdown once a page
 * has loaded.
 */
class RewardedWebViewClient(private val activity: ShowRewarded, private val startUrl: String) :
    WebViewClient() {

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // Errors reported through the legacy callback are ignored
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        try {
            when (if (request?.isForMainFrame == true) error?.errorCode else null) {
                // Only main-frame host lookup, connect and timeout errors end the ad. The listener gets 900
                // and the activity finishes. All other errors go to the default handling.
                WebViewClient.ERROR_HOST_LOOKUP, // Server or proxy host lookup failed
                WebViewClient.ERROR_CONNECT, // Failed to connect to the server
                WebViewClient.ERROR_TIMEOUT, // The connection has timed out
                -> {
                    ShowRewarded.listener?.onError(900)
                    activity.finish()
                }

                else -> super.onReceivedError(view, request, error)
            }
        } catch (_: Throwable) {
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        try {
            // Without a parsed skip offset, the video begins with 30.
            val videoSkipOffset = activity.vastData?.linear?.skipOffset ?: 30.0

            // Start the video with the configured skip offset
            activity.webView?.evaluateJavascript("beginVideo($videoSkipOffset)", null)

            // Resume the countdown once the start page has loaded
            if (url == startUrl) {
                // Only the start page unpauses the countdown. Other pages leave it as it is.
                activity.webView?.evaluateJavascript("countdownPaused = false;", null)
            }

            // Run the countdown on the main thread
            val scope = CoroutineScope(Dispatchers.Main)
            // Each finished page launches a new countdown in a new main-thread scope.
            scope.launch(
                block = EndCardCountdown(activity, videoSkipOffset)
            )
        } catch (e: Exception) {
        } finally {
            // Call super
            super.onPageFinished(view, url)
        }
    }

    /**
     * Returning true keeps the app alive after the renderer is gone. The destroyed view must not
     * be used again.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        view?.destroy()
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return super.shouldOverrideUrlLoading(view, request)
    }
}

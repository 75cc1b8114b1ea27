/*
 * Opens page number page in the web-traffic flow. It updates the header's page count, swaps in a
 * fresh web view, applies the user agent, loads url and focuses it once ready. It then resets the
 * header to a loading spinner and hides the footer when enabled.
 */
package app.offer

import app.imagecache.parseColor
import app.webview.loadUrl
import com.hyprmx.android.sdk.utility.HyprMXLog

internal suspend fun WebTrafficPresenter.openWebPage(page: Int, userAgent: String?, url: String?) {
    HyprMXLog.d("Open Web Page: $page")

    with(webTrafficHeaderPresenter) {
        view.setPageCountState(page, state.userMaxPages.parseColor())
    }

    // The web view is replaced first so the user agent and URL go to the new view.
    replaceWebView()
    userAgent?.let { webView.setUserAgent(it) }
    webView.loadUrl(url)
    val client = webView.client
    // Focus is requested only when the new view already has a client in the ready state.
    if (client != null && client.state.isReady()) {
        webView.requestFocus()
    }

    with(webTrafficHeaderPresenter) {
        view.hideCountDown()
        view.hideFinishButton()
        view.hideNextButton()
        val nextEnabled = state.nextEnabled
        // With no nextEnabled value, the spinner keeps its default color.
        if (nextEnabled == null) {
            view.showProgressSpinner()
        } else {
            view.showProgressSpinner(nextEnabled.parseColor())
        }
    }

    if (ad.config.isFooterEnabled) {
        with(footerPresenter) {
            view.setVisible(false)
        }
    }
}

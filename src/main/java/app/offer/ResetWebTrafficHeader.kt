package app.offer

import app.imagecache.parseColor
import app.webview.loadUrl

/**
 * Stops the old page loading and clears the header, leaving only the close button. The web view is
 * swapped only after that stop, so loading halts on the old view and url loads into a fresh one.
 */
internal suspend fun WebTrafficPresenter.resetWebTrafficHeader(url: String) {
    with(webView.getWebView()) {
        stopLoading()
    }
    with(webTrafficHeaderPresenter) {
        view.hideCountDown()
        view.hideFinishButton()
        view.hideNextButton()
        view.setTitleText("")
        view.hidePageCount()
        view.hideProgressSpinner()
        view.showCloseButton(state.shouldUseCloseButton.parseColor())
    }
    replaceWebView()
    webView.loadUrl(url)
}

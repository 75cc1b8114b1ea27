package app.offer

import me.cancelChildren
import me.delay

/**
 * The web view is detached only if it still has a parent, and always before cleanup and cancelling
 * child jobs.
 */
internal suspend fun BaseViewController.destroyOffer() {
    fullScreenConnector.destroy()

    delay(1000)

    if (webView.parent != null) {
        getLayout().removeView(webView)
    }
    webView.cleanup()
    job.cancelChildren()
}

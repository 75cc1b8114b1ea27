/*
 * Destroys the shared connector, waits one second, detaches and cleans up the web view, then
 * cancels the job's child coroutines.
 */
package app.offer

import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay

internal suspend fun BaseViewController.destroyOffer() {
    fullScreenSharedConnector.destroy()

    delay(1000)

    if (webView.parent != null) {
        layout.removeView(webView)
    }
    webView.cleanup()
    job.cancelChildren()
}

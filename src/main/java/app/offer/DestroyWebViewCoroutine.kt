/*
 * Logs, suspends for one second, then switches to the main dispatcher to destroy the web traffic
 * presenter; the caller resumes only after that destroy returns.
 */
package app.offer

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun destroyWebView(webTrafficPresenter: WebTrafficPresenter) {
    HyprMXLog.d("Delaying destroying webview for 1s")
    delay(1000L)
    withContext(Dispatchers.Main) {
        webTrafficPresenter.destroy()
    }
}

/*
 * Starts an OmAdSession on the controller's web view and stores it in the view model holder. A
 * null holder means nothing happens, and an existing session is kept rather than replaced. A
 * JSONException while creating or starting the session is only logged.
 */
package app.offer

import com.hyprmx.android.sdk.utility.HyprMXLog
import org.json.JSONException

class StartOmSessionAction(
    private val controller: BaseViewController,
    private val omidData: String
) {
    suspend operator fun invoke() {
        HyprMXLog.d("startOMSession")
        controller.viewModelHolder?.run {
            val webView = controller.webView.getWebView()
            if (this.session != null) {
                HyprMXLog.d("Existing Ad Session already exists.")
            } else {
                try {
                    OmAdSession(context, omidData).also { session = it }.start(webView)
                } catch (e: JSONException) {
                    HyprMXLog.d("Error starting js om ad session - ${e.localizedMessage}")
                }
            }
        }
    }
}

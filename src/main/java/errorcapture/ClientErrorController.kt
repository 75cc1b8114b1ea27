package errorcapture

import app.imagecache.HyprMXErrorType
import com.hyprmx.android.sdk.utility.HyprMXLog
import jsengine.JsEngine
import org.json.JSONObject

/**
 * Reports the SDK's client errors: each is logged and handed to the core script's
 * HYPRErrorController with its type, message and severity.
 */
class ClientErrorController(private val jsEngine: JsEngine) {
    fun sendClientError(type: HyprMXErrorType, message: String, severity: Int) {
        HyprMXLog.e("${type.name}: $message")
        jsEngine.evaluate(
            "HYPRErrorController.sendClientError(${JSONObject.quote(type.name)}, ${JSONObject.quote(message)}, $severity);"
        )
    }
}

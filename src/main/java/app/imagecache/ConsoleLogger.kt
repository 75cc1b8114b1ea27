/*
 * Exposes a console object to the JavaScript engine under the name "console", so script calls to
 * debug, log, warn and error reach HyprMXLog at the matching level under the "HyprMXCore" tag, and
 * messages() hands the stored log text back to scripts.
 */
package app.imagecache

import jsengine.JsEngine
import jsengine.JsEngineBridge
import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Logs messages from the js engine to android logcat
 */
class ConsoleLogger(jsEngine: JsEngine): JsConsole {
    /**
     * The cast requires the engine to be a JsEngineBridge; any other JsEngine makes construction
     * throw ClassCastException.
     */
    init {
        (jsEngine as JsEngineBridge).addJavascriptInterface("console", this)
    }

    @RetainMethodSignature
    override fun debug(message: String) {
        HyprMXLog.longDebugLog("HyprMXCore", message)
    }

    @RetainMethodSignature
    override fun error(message: String) {
        HyprMXLog.e("HyprMXCore", message)
    }

    @RetainMethodSignature
    override fun log(message: String) {
        HyprMXLog.i("HyprMXCore", message)
    }

    @RetainMethodSignature
    override fun messages(): String {
        return HyprMXLog.getLoggedMessages()
    }

    @RetainMethodSignature
    override fun warn(message: String) {
        HyprMXLog.w("HyprMXCore", message)
    }
}

package app.events

import jsengine.JsEngine
import org.json.JSONObject

/**
 * The EventPublisher of one view model: each call goes to the core script's HYPRViewModelController
 * with the view model's identifier; arguments travel as one JSON object.
 */
class FeatureUpdateHandler(
    private val jsEngine: JsEngine,
    private val viewModelIdentifier: String
) : EventPublisher {
    private val quotedIdentifier = JSONObject.quote(viewModelIdentifier)

    override fun publish(eventName: String, args: Map<String, Any?>?) {
        publishEvent(eventName, args)
    }

    override fun publishEvent(eventName: String, args: Map<String, Any?>?): Any? {
        val json = if (args == null) "null" else JSONObject(args).toString()
        return jsEngine.evaluate(
            "HYPRViewModelController.publishEvent($quotedIdentifier, ${JSONObject.quote(eventName)}, $json);"
        )
    }

    override fun getValue(key: String): Any? =
        jsEngine.evaluate("HYPRViewModelController.getValue($quotedIdentifier, ${JSONObject.quote(key)});")

    override val webViewUrl: String
        get() = getValue("webViewUrl") as? String ?: ""

    override fun getIdentifier(): String = viewModelIdentifier

    override fun sendNativeObject(nativeObject: Any) {
        jsEngine.addJavascriptInterface(viewModelIdentifier, nativeObject)
    }

    override fun postMessage(message: String) {
        jsEngine.evaluate("HYPRViewModelController.postMessage($quotedIdentifier, ${JSONObject.quote(message)});")
    }

    override fun destroy() {
        jsEngine.evaluate("HYPRViewModelController.destroy($quotedIdentifier);")
    }
}

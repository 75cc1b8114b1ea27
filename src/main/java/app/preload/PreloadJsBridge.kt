package app.preload

import jsengine.JsEngine

class PreloadJsBridge(private val jsEngine: JsEngine) : ResultCallback {
    override fun deliver(obj: Any) {
        jsEngine.addJavascriptInterface("HYPRCacheListener", obj)
    }

    override fun fail(viewModelIdentifier: String) {
        // Escaped so the identifier cannot break out of the JS string literal.
        val escapedIdentifier = viewModelIdentifier.replace("\\", "\\\\").replace("'", "\\'")
        jsEngine.evaluate("HYPRPreloadController.nativePreloadDidRemove('$escapedIdentifier')")
    }
}

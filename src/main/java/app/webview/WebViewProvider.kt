/*
 * Hands out a web view for a view model identifier, first taking a preloaded one from the preload
 * controller and otherwise building a new WebViewInstance. A preloaded view is removed from the
 * controller when it is returned, so a second call with the same identifier gets a fresh instance.
 */
package app.webview

import android.content.Context
import app.preload.ExtendedPreloadBridge
import app.preload.PreloadController
import com.hyprmx.android.sdk.utility.HyprMXLog

class WebViewProvider(
    private val context: Context,
    private val preloadController: ExtendedPreloadBridge
) {
    fun getPreloadedWebView(viewModelIdentifier: String, source: String?): WebViewInstance {
        // The bridge must actually be a PreloadController, or this cast throws.
        val controller = preloadController as PreloadController
        HyprMXLog.d("getPreloadedWebView for $viewModelIdentifier")
        // A preloaded web view is handed out only once
        val preloaded = if (controller.preloadedWebViews.containsKey(viewModelIdentifier)) {
            HyprMXLog.d("Preloaded WebView found for $viewModelIdentifier")
            val webView = controller.preloadedWebViews[viewModelIdentifier]
            // Removing the entry here means the same preloaded view is never returned twice.
            controller.removeInstance(viewModelIdentifier)
            webView
        } else {
            null
        }
        // A missing key, or a key mapped to null, falls back to a new instance built with the
        // given source.
        return preloaded ?: WebViewInstance(context, source)
    }
}

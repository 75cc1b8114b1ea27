/*
 * Holds the web view settings as one value, with the same fields as WebViewConfigUpdate except
 * that the custom user agent may be null.
 */
package app.webview

internal data class WebViewConfiguration(
    val scrollable: Boolean,
    val bounceEnable: Boolean,
    val allowPinchGesture: Boolean,
    val linkPreview: Boolean,
    val javascriptEnabled: Boolean,
    val domStorageEnabled: Boolean,
    val loadWithOverviewMode: Boolean,
    val useWideViewPort: Boolean,
    val displayZoomControls: Boolean,
    val builtInZoomControls: Boolean,
    val supportMultiWindow: Boolean,
    val backgroundColor: String,
    val customUserAgent: String?,
    val playbackRequiresUserAction: Boolean
)

/*
 * Carries one full set of web view settings as an update; unlike WebViewConfiguration, its custom
 * user agent must be a non-null String.
 */
package app.webview

internal data class WebViewConfigUpdate(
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
    val customUserAgent: String,
    val playbackRequiresUserAction: Boolean
)

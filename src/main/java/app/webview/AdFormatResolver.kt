package app.webview

import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse

/**
 * What a WebViewInstance's clients report and ask about its web view; WebViewEventBridge forwards
 * each call to the core script.
 */
interface AdFormatResolver {
    fun getIdentifier(): String

    fun sendNativeObject(nativeObject: Any)

    fun onPageStarted(url: String)

    fun onPageFinished(url: String)

    fun onHistoryChanged(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: ArrayList<String?>
    )

    fun postMessage(value: String)

    fun shouldTakeFocus(): Boolean

    fun onJavaScriptAlert(showCancel: Boolean, url: String, message: String, jsResult: JsResult): Boolean

    fun onJSMessage(methodName: String, function: String?)

    fun onPermissionRequest(request: PermissionRequest, permissionId: Int)

    fun onReceivedError(description: String, errorCode: String, url: String)

    fun onOpenFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean

    fun onWebViewSizeChange(width: Float, height: Float)

    fun shouldInterceptRequest(url: String, scheme: String?, isMainFrame: Boolean): WebResourceResponse?

    fun destroy()

    fun onLoadData()

    fun getWebViewConfigurationString(): String

    fun shouldLoadAboutBlank(): Boolean

    fun hasWebViewCrashed(): Boolean
}

/*
 * Turns web view callbacks into named events on an EventPublisher, each with a map of string keys
 * to values or a null payload. Some callbacks only report, while others read a Boolean or String
 * back from the publisher's return value. Identity, native objects and posted messages go straight
 * to the publisher, and subclasses must supply destroy.
 */
package app.webview

import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import app.events.EventPublisher
import com.hyprmx.android.sdk.utility.HyprMXLog

abstract class WebViewEventBridge(
    private val eventPublisher: EventPublisher
) : AdFormatResolver {
    override fun getIdentifier(): String = eventPublisher.getIdentifier()

    override fun sendNativeObject(nativeObject: Any) {
        eventPublisher.sendNativeObject(nativeObject)
    }

    override fun onPageFinished(url: String) {
        eventPublisher.publishEvent("onPageFinished", mapOf("url" to url))
    }

    override fun onHistoryChanged(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: ArrayList<String?>
    ) {
        // The history list is converted to an array before it is put into the payload.
        eventPublisher.publishEvent(
            "onHistoryChanged",
            mapOf(
                "canNavigateBack" to canNavigateBack,
                "canNavigateForward" to canNavigateForward,
                "currentIndex" to currentIndex,
                "currentUrl" to currentUrl,
                "currentHost" to currentHost,
                "currentTitle" to currentTitle,
                "history" to history.toTypedArray()
            )
        )
    }

    override fun postMessage(value: String) {
        eventPublisher.postMessage(value)
    }

    override fun shouldTakeFocus(): Boolean {
        // The safe cast means a null or non-Boolean reply counts as false, so focus is not taken.
        return eventPublisher.publishEvent("shouldTakeFocus", null) as? Boolean ?: false
    }

    override fun onJavaScriptAlert(showCancel: Boolean, url: String, message: String, jsResult: JsResult): Boolean {
        // Unlike shouldTakeFocus, the reply is cast directly, so the publisher must return a
        // Boolean here or the cast throws.
        return eventPublisher.publishEvent(
            "javaScriptAlertAttempt",
            mapOf(
                "url" to url,
                "message" to message,
                "showCancel" to showCancel
            )
        ) as Boolean
    }

    override fun onJSMessage(methodName: String, function: String?) {
        HyprMXLog.d("onJSMessage($methodName, $function")
        eventPublisher.publishEvent("onJSMessage", mapOf("name" to methodName, "body" to function))
    }

    override fun onPermissionRequest(request: PermissionRequest, permissionId: Int) {
        // The requested resource strings are sent together with the caller's permissionId, so a
        // later reply can be matched to this request.
        eventPublisher.publishEvent(
            "permissionRequest",
            mapOf(
                "permissions" to request.resources,
                "permissionId" to permissionId
            )
        )
    }

    override fun onReceivedError(description: String, errorCode: String, url: String) {
        eventPublisher.publishEvent(
            "onReceivedError",
            mapOf(
                "errorMessage" to description,
                "errorCode" to errorCode,
                "url" to url
            )
        )
    }

    override fun onOpenFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        // The reply must be a Boolean, because the cast is not a safe cast.
        return eventPublisher.publishEvent(
            "openFileChooser",
            mapOf("acceptTypes" to fileChooserParams.acceptTypes)
        ) as Boolean
    }

    override fun onWebViewSizeChange(width: Float, height: Float) {
        // The height is placed before the width, and both are sent as the Float values received.
        eventPublisher.publishEvent(
            "webViewSizeChange",
            mapOf("height" to height, "width" to width)
        )
    }

    override fun shouldInterceptRequest(url: String, scheme: String?, isMainFrame: Boolean): WebResourceResponse? {
        // Only reports the request; no response is supplied here
        eventPublisher.publishEvent(
            "shouldInterceptRequest",
            mapOf(
                "url" to url,
                "isMainFrame" to isMainFrame,
                "scheme" to scheme
            )
        )
        // A null return lets the web view go on loading the request as usual.
        return null
    }

    override fun onPageStarted(url: String) {
        eventPublisher.publishEvent("onPageStarted", mapOf("url" to url))
    }

    /**
     * Subclasses must provide teardown, since the bridge itself holds only the publisher.
     */
    abstract override fun destroy()

    override fun onLoadData() {
        eventPublisher.publishEvent("onLoadData", null)
    }

    override fun getWebViewConfigurationString(): String {
        // The publisher must return a String here, or the cast throws.
        return eventPublisher.publishEvent("getWebViewConfigurationString", null) as String
    }

    override fun shouldLoadAboutBlank(): Boolean {
        return eventPublisher.publishEvent("shouldLoadAboutBlank", null) as? Boolean ?: false
    }

    override fun hasWebViewCrashed(): Boolean {
        // A reply of Boolean true or the string "TRUE" becomes true, because the check is a
        // case-insensitive match on "true". A null reply turns into "null" and so gives false.
        return eventPublisher.publishEvent("onWebViewCrash", null).toString().toBoolean()
    }

}

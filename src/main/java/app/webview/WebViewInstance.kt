package app.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.events.FeatureUpdateHandler
import app.imagecache.EventPublisherWrapper
import app.imagecache.NavigationListener
import app.imagecache.NavigationRedirected
import app.imagecache.NavigationResult
import app.imagecache.ResultParser
import app.sdk.init.SdkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import imagecache.ColorParser
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.json.JSONObject

/**
 * The offer's web view, in a frame. Once initialized for a view model, its clients report the page's
 * events to the core script (WebViewEventBridge) and ask it where navigations go (NavigationListener).
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class WebViewInstance @JvmOverloads constructor(
    context: Context,
    private val source: String? = null
) : FrameLayout(context) {
    private val webView = WebView(context)
    var client: WebViewInstanceClient? = null
        private set
    var containingActivity: Activity? = null
        private set
    private var callbacks: AdFormatResolver? = null
    private var navigationListener: NavigationListener? = null
    private var viewModelIdentifier: String? = null
    private val scope = MainScope()
    private var permissionRequestCount = 0

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getWebView(): WebView = webView

    fun setContainingActivity(activity: Activity) {
        containingActivity = activity
    }

    /** Joins this web view to the view model's events, once; without a running SDK it stays a plain web view. */
    fun initialize(viewModelIdentifier: String, source: String?) {
        if (this.viewModelIdentifier != null) return
        this.viewModelIdentifier = viewModelIdentifier
        val jsEngine = SdkController.getInstance().jsEngine
        if (jsEngine == null) {
            HyprMXLog.w("No core script engine: the web view for $viewModelIdentifier sends no events")
            return
        }
        val publisher = EventPublisherWrapper(FeatureUpdateHandler(jsEngine, viewModelIdentifier), scope)
        val bridge = object : WebViewEventBridge(publisher) {
            override fun destroy() {
                publisher.destroy()
            }
        }
        callbacks = bridge
        navigationListener = publisher
        val client = WebViewInstanceClient(bridge, publisher)
        this.client = client
        webView.webViewClient = client
        webView.webChromeClient = InstanceChromeClient(bridge, publisher)
        webView.addJavascriptInterface(PageMessages(bridge), "HYPRNativeBridge")
        webView.setDownloadListener { url, _, _, mimeType, _ ->
            followResult(publisher.shouldRedirect(url, mimeType))
        }
        applyConfiguration(bridge.getWebViewConfigurationString())
    }

    fun setup(viewModelIdentifier: String, source: String?) {
        initialize(viewModelIdentifier, source)
    }

    /** Preloads the view model's page. */
    fun load(viewModelIdentifier: String, source: String?) {
        initialize(viewModelIdentifier, source ?: this.source)
        callbacks?.onLoadData()
        val url = (navigationListener as? EventPublisherWrapper)?.webViewUrl ?: ""
        if (url.isNotEmpty()) webView.loadUrl(url)
    }

    fun loadPage(url: String, userAgent: String?) {
        userAgent?.let { setUserAgent(it) }
        webView.loadUrl(url)
    }

    fun setUserAgent(userAgent: String) {
        webView.settings.userAgentString = userAgent
    }

    fun evaluateJavascript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    /** Stops the page; the script decides whether about:blank replaces it. */
    fun cleanup() {
        webView.stopLoading()
        if (callbacks?.shouldLoadAboutBlank() == true) {
            webView.loadUrl("about:blank")
        }
    }

    fun destroy() {
        callbacks?.destroy()
        callbacks = null
        navigationListener = null
        scope.cancel()
        webView.destroy()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val density = resources.displayMetrics.density
        callbacks?.onWebViewSizeChange(w / density, h / density)
    }


    private fun followResult(result: NavigationResult): Boolean = when (result) {
        is NavigationRedirected -> {
            webView.loadUrl(result.url)
            true
        }
        else -> result.type == ResultParser.NAVIGATION_BLOCKED
    }

    private fun applyConfiguration(json: String) {
        if (json.isEmpty()) return
        val config = try {
            JSONObject(json)
        } catch (e: Exception) {
            HyprMXLog.e("Invalid web view configuration: $json")
            return
        }
        with(webView.settings) {
            javaScriptEnabled = config.optBoolean("javascriptEnabled", true)
            domStorageEnabled = config.optBoolean("domStorageEnabled", true)
            loadWithOverviewMode = config.optBoolean("loadWithOverviewMode", false)
            useWideViewPort = config.optBoolean("useWideViewPort", false)
            displayZoomControls = config.optBoolean("displayZoomControls", false)
            builtInZoomControls = config.optBoolean("builtInZoomControls", false)
            setSupportZoom(config.optBoolean("allowPinchGesture", false))
            setSupportMultipleWindows(config.optBoolean("supportMultiWindow", false))
            mediaPlaybackRequiresUserGesture = config.optBoolean("playbackRequiresUserAction", true)
            if (!config.isNull("customUserAgent")) userAgentString = config.getString("customUserAgent")
        }
        val scrollable = config.optBoolean("scrollable", true)
        webView.isVerticalScrollBarEnabled = scrollable
        webView.isHorizontalScrollBarEnabled = scrollable
        webView.isLongClickable = config.optBoolean("linkPreview", false)
        if (config.has("backgroundColor")) webView.setBackgroundColor(ColorParser.parse(config.getString("backgroundColor")))
    }

    /** The page's own messages, posted to window.HYPRNativeBridge. */
    private class PageMessages(private val callbacks: AdFormatResolver) {
        @JavascriptInterface
        fun postMessage(message: String) {
            callbacks.postMessage(message)
        }

        @JavascriptInterface
        fun sendMessage(name: String, body: String?) {
            callbacks.onJSMessage(name, body)
        }
    }

    inner class WebViewInstanceClient(
        private val callbacks: AdFormatResolver,
        private val navigationListener: NavigationListener
    ) : WebViewClient() {
        @Volatile
        var state: PageState = PageState.LOADING
            private set

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            state = PageState.LOADING
            callbacks.onPageStarted(url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            state = PageState.READY
            callbacks.onPageFinished(url)
            if (callbacks.shouldTakeFocus()) view.requestFocus()
        }

        override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
            val list = view.copyBackForwardList()
            val history = ArrayList<String?>()
            for (i in 0 until list.size) history.add(list.getItemAtIndex(i).url)
            val current = list.currentItem
            callbacks.onHistoryChanged(
                view.canGoBack(),
                view.canGoForward(),
                list.currentIndex,
                current?.url ?: url,
                (current?.url ?: url)?.let { Uri.parse(it).host },
                current?.title,
                history
            )
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            followResult(navigationListener.onUrlNavigationAttempt(request.isForMainFrame, request.url.toString()))

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
            callbacks.shouldInterceptRequest(request.url.toString(), request.url.scheme, request.isForMainFrame)

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            callbacks.onReceivedError(error.description.toString(), error.errorCode.toString(), request.url.toString())
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean =
            callbacks.hasWebViewCrashed()
    }

    private inner class InstanceChromeClient(
        private val callbacks: AdFormatResolver,
        private val navigationListener: NavigationListener
    ) : WebChromeClient() {
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean =
            callbacks.onJavaScriptAlert(false, url, message, result)

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean =
            callbacks.onJavaScriptAlert(true, url, message, result)

        override fun onPermissionRequest(request: PermissionRequest) {
            callbacks.onPermissionRequest(request, ++permissionRequestCount)
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean = callbacks.onOpenFileChooser(fileChooserParams)

        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            val url = view.hitTestResult.extra ?: return false
            navigationListener.onWindowOpenAttempt(url)?.let { webView.loadUrl(it) }
            return false
        }
    }

    enum class PageState {
        LOADING,
        READY;

        fun isReady(): Boolean = this == READY
    }
}

/** Loads url in the web view; a null url loads nothing. */
fun WebViewInstance.loadUrl(url: String?) {
    url?.let { getWebView().loadUrl(it) }
}

/** Runs a "javascript:" script in the page. */
fun loadJavascript(webView: WebViewInstance, script: String) {
    webView.getWebView().loadUrl(script)
}

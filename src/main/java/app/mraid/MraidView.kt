/*
 * Hosts an MRAID ad in a WebView and keeps the page's mraid object in step with native layout,
 * visibility and device facts. Native callbacks for layout, scrolling, visibility and
 * configuration measure sizes and positions in pixels and store them. Once the page has finished
 * loading, they push these values to the page as density-independent numbers through evaluateJs.
 * In the other direction, URLs from the page are parsed and dispatched by reflection to methods on
 * the runtime class or its direct superclass. The shared fields pageFinished, laidOut, viewable
 * and state decide which events reach the page, and onLayout sends the ready event.
 */
package app.mraid

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import com.iab.omid.library.crackletech.ScriptInjector
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.Partner
import ad.device.DeviceCache
import events.MraidEventListener
import features.FeatureSupport
import handlers.OrientationHandler
import handlers.ResizeHandler
import app.interstitial.BannerVisibilityHandler
import app.interstitial.NativeFeatureListener
import java.net.URLDecoder
import org.json.JSONObject
import parser.CommandParser

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor", "ClickableViewAccessibility")
abstract class MraidView(
    private val context: Context,
    listener: BannerVisibilityHandler,
    private val nativeFeatureListener: NativeFeatureListener,
    supportedNativeFeatures: List<String>
) :
    FrameLayout(context) {

    var sessionConfiguration: AdSessionConfiguration? = null
    var sessionContext: AdSessionContext? = null
    var partner: Partner? = null
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null
    /**
     * Pending ad HTML from setAdData, loaded only when the view first becomes viewable while still
     * loading.
     */
    internal var loadedAdData: String? = null
    /**
     * Holds one of the STATE_ constants and indexes the name array used in onLayout, so 0 is
     * loading, 1 default, 2 expanded and 3 resized.
     */
    var state = 0
    internal var viewable = false
    internal var pageFinished = false
    /**
     * Set by the WebView touch listener and required before handleUrl opens any link.
     */
    var wasTouched = false
    var webViewLoaded = false
    /**
     * Becomes true after the first onLayout. Until then, viewability changes are stored but not
     * reported.
     */
    internal var laidOut = false
    /**
     * Top of the activity content area in pixels, set by updateMaxSize. updatePosition subtracts
     * it so positions are relative to that area.
     */
    private var contentTop = 0
    val listener: MraidEventListener = listener
    protected var displayMetrics = DisplayMetrics()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Last measured on-screen bounds of the WebView, in pixels.
     */
    var currentPosition = Rect()
    /**
     * Last measured on-screen bounds of this container, in pixels.
     */
    internal var defaultPosition = Rect()
    internal val screenSize = Dimensions()
    internal val maxSize = Dimensions()

    private val resizeHandler = ResizeHandler()
    private val orientationHandler: OrientationHandler = OrientationHandler()
    private val featureSupport = FeatureSupport(context, supportedNativeFeatures)

    /**
     * These three lists pick the reflective call shape in dispatchCommand: no arguments, one
     * String argument, or the whole parsed map.
     */
    private val basicCommands = listOf("close", "resize")

    private val urlCommands =
        listOf("createCalendarEvent", "expand", "open", "playVideo", "storePicture")

    private val propertyCommands =
        listOf("setOrientationProperties", "setResizeProperties")

    protected val webChromeClient = MraidChromeClient()
    private val webViewClient = MraidWebViewClient(this as MraidBannerView)

    /**
     * Must stay below webViewClient and webChromeClient, because properties initialize in
     * declaration order and createWebView attaches both.
     */
    internal var webView: WebView = createWebView(context)

    /**
     * Reads display metrics through the old display API on older releases. Both the global-layout
     * and the scroll listener recompute viewability, so moving or scrolling the ad updates it. Any
     * failure here is swallowed, leaving default metrics and no listeners.
     */
    init {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                @Suppress("DEPRECATION")
                manager.defaultDisplay?.getMetrics(displayMetrics)
            } else {
                displayMetrics = context.resources.displayMetrics
            }
            val observer = viewTreeObserver
            observer.addOnGlobalLayoutListener { setViewable(visibility) }
            observer.addOnScrollChangedListener { onScrollChanged() }
        } catch (_: Throwable) {
        }
    }

    fun setAdData(adData: String?) {
        loadedAdData = adData
    }

    fun setViewable(viewable: Boolean) {
        this.viewable = viewable
    }

    fun setPageFinished(pageFinished: Boolean) {
        this.pageFinished = pageFinished
    }

    /**
     * A true argument measures the WebView into currentPosition, and false measures this container
     * into defaultPosition. Only a change in left, top, width or height is stored. The change is
     * sent only if the page has finished. So a change stored before then is not resent later while
     * the position stays the same.
     */
    fun updatePosition(current: Boolean) {
        var view: View = webView
        try {
            if (!current) {
                view = this
            }
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val left = location[0]
            // For example, a screen y of 300 with contentTop 72 gives a top of 228.
            val top = location[1] - contentTop
            val width = view.width
            val height = view.height
            val previous = if (current) currentPosition else defaultPosition
            if (left != previous.left || top != previous.top || width != previous.width() || height != previous.height()) {
                if (current) {
                    currentPosition = Rect(left, top, left + width, top + height)
                } else {
                    defaultPosition = Rect(left, top, left + width, top + height)
                }
                if (pageFinished) {
                    if (current) {
                        sendCurrentPosition()
                    } else {
                        evaluateJs(
                            "mraid.setDefaultPosition(${pixelsToDip(defaultPosition.left)},${
                                pixelsToDip(
                                    defaultPosition.top
                                )
                            },${pixelsToDip(defaultPosition.width())},${
                                pixelsToDip(
                                    defaultPosition.height()
                                )
                            });"
                        )
                    }
                }
            }
        } catch (_: Throwable) {
        }
    }

    fun evaluateJs(expr: String) {
        try {
            // The script's result is discarded, and errors such as evaluating on a destroyed
            // WebView are swallowed.
            webView.evaluateJavascript(expr) { v -> noOp(v) }
        } catch (_: Throwable) {
        }
    }

    /**
     * Converts a pixel value to density-independent pixels.
     */
    fun pixelsToDip(pixels: Int): Int {
        // Scales by 160 over densityDpi with integer division, so 200 px at 320 dpi gives 100, and
        // 3 px at 480 dpi gives 1. A zero density returns 0 rather than dividing by zero.
        val densityDpi = displayMetrics.densityDpi
        return if (densityDpi != 0) pixels * DisplayMetrics.DENSITY_DEFAULT / densityDpi else 0
    }

    private fun noOp(valueToEvaluate: String?) {
    }

    /**
     * Walks up the parent chain and takes the first non-VISIBLE ancestor's visibility. If it
     * reaches a non-View parent or hits an error, it treats the view as visible. The result is
     * then combined with getLocalVisibleRect, which is true only if some part of this view is on
     * screen.
     */
    private fun setViewable(i: Int) {
        var visibility = i
        if (visibility == VISIBLE) {
            var view: View? = this
            while (true) {
                if (view != null) {
                    try {
                        if (view.visibility != VISIBLE) {
                            visibility = view.visibility
                            break
                        }
                        if (view.parent is View) {
                            view = view.parent as View
                            continue
                        }
                    } catch (_: Throwable) {
                    }
                }
                visibility = VISIBLE
                break
            }
        }
        try {
            val viewVisible = getLocalVisibleRect(Rect())
            val nowViewable = (visibility == VISIBLE && viewVisible)
            val toLoad = loadedAdData

            // Deferred loading: the pending HTML is cleared before loading, so it is loaded once
            // even though this runs on every layout and scroll.
            if (nowViewable && state == STATE_LOADING && toLoad != null) {
                loadedAdData = null
                loadAdHtml(toLoad)
            }

            if (nowViewable != viewable) {
                viewable = nowViewable

                // Before the page has finished and the view is laid out, only the field changes.
                // onLayout later reports the stored value when it sends the ready event.
                if (pageFinished && laidOut) {
                    evaluateJs("mraid.fireViewableChangeEvent($viewable);")
                    sendExposureChange()
                    (listener as BannerVisibilityHandler).onVisibilityChanged(viewable)
                }
            }
        } catch (_: Throwable) {
        }
    }

    fun loadAdHtml(adHtml: String?) {
        try {
            // Null HTML becomes empty. Every occurrence of the text mraid.js is rewritten to the
            // asset path, including occurrences inside longer URLs.
            val adHtmlFinal = (adHtml ?: "")
                .replace("mraid.js", "file:///android_asset/mraid.js")
            // Reads the bundled measurement script from assets and injects it into the ad HTML. A
            // missing asset throws, and the whole load is skipped silently.
            val scriptContent = resources.assets.open("omid/Service/omsdk-v1.js")
                .bufferedReader(Charsets.UTF_8).use { it.readText() }
            val modifiedAdHtml =
                ScriptInjector.injectScriptContentIntoHtml(scriptContent, adHtmlFinal)
            // The asset base URL lets the page load the bundled local scripts.
            webView.loadDataWithBaseURL(
                "file:///android_asset/", modifiedAdHtml, "text/html", "UTF-8", null
            )
        } catch (_: Throwable) {
        }
    }

    @Suppress("NestedBlockDepth")
    @SuppressLint("InternalInsetResource")
    fun updateMaxSize() {
        // Does nothing unless the context is an Activity. It uses the content view's top when
        // present, otherwise the visible frame's top.
        try {
            if (context is Activity) {
                val rect = Rect()
                val window: Window = (context as Activity).window
                window.decorView.getWindowVisibleDisplayFrame(rect)
                contentTop = if (window.findViewById<View>(Window.ID_ANDROID_CONTENT) != null) {
                    window.findViewById<View>(Window.ID_ANDROID_CONTENT)!!.top
                } else {
                    rect.top
                }
                // Depends on screenSize having been set first, as onLayout does. For example, a
                // screen height of 1920 with contentTop 72 gives a maxHeight of 1848.
                val maxHeight = screenSize.height - contentTop
                val maxWidth = rect.width()

                if (maxWidth != maxSize.width || maxHeight != maxSize.height) {
                    maxSize.width = maxWidth
                    maxSize.height = maxHeight
                    if (pageFinished) {
                        evaluateJs("mraid.setMaxSize(${pixelsToDip(maxWidth)},${pixelsToDip(maxHeight)});")
                    }
                }
            }
        } catch (_: Throwable) {
        }
    }

    @Suppress("unused")
    private fun setResizeProperties(body: Map<String, String>) {
        // A missing or non-numeric width, height, offsetX or offsetY throws here. allowOffscreen
        // is true only for the text true in any letter case, and a missing value gives false.
        val width = body["width"]!!.toInt()
        val height = body["height"]!!.toInt()
        val offsetX = body["offsetX"]!!.toInt()
        val offsetY = body["offsetY"]!!.toInt()
        val allowOffscreen = body["allowOffscreen"].toBoolean()
        resizeHandler.setResizeProperties(width, height, offsetX, offsetY, allowOffscreen)
    }

    /**
     * Reached by reflection with the whole parsed command map. forceOrientation may be null when
     * the page omits it.
     */
    fun setOrientationProperties(properties: Map<String, String>) {
        val allowOrientationChange = properties["allowOrientationChange"].toBoolean()
        val forceOrientation = properties["forceOrientation"]
        orientationHandler.setOrientationProperties(allowOrientationChange, forceOrientation)
    }

    fun updateScreenSize() {
        try {
            // Screen size comes from the cached displayMetrics. It only changes after the
            // constructor or onConfigurationChanged refreshes them.
            @Suppress("unused") val orientation: Int = resources.configuration.orientation
            val screenWidth: Int = displayMetrics.widthPixels
            val screenHeight: Int = displayMetrics.heightPixels

            if (screenWidth != screenSize.width || screenHeight != screenSize.height) {
                screenSize.width = screenWidth
                screenSize.height = screenHeight

                if (pageFinished) {
                    evaluateJs(
                        "mraid.setScreenSize(${pixelsToDip(screenWidth)},${pixelsToDip(screenHeight)});"
                    )
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Refreshes displayMetrics only. Within this class, the new size reaches the page on the next
     * layout, and only while expanded or resized.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                @Suppress("DEPRECATION")
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                    ?.getMetrics(displayMetrics)
            } else {
                displayMetrics = context.resources.displayMetrics
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Both visibility callbacks pass the new visibility to the ancestor-walking setViewable
     * overload.
     */
    final override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        setViewable(visibility)
    }

    final override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        setViewable(visibility)
    }

    /**
     * Each call posts its own destroy on the main thread, run 1.5 seconds later.
     */
    fun scheduleDestroy() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            destroyWebView()
        }, 1500)
    }

    private fun destroyWebView() {
        webView.destroy()
    }

    final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        try {
            // Screen and max size are refreshed in this order only while expanded or resized,
            // because max height is derived from screen height.
            if (state == STATE_EXPANDED || state == STATE_RESIZED) {
                updateScreenSize()
                updateMaxSize()
            }
            updatePosition(false)
            if (state == STATE_RESIZED && changed) {
                handler.post { onPostLayout() }
            }
            laidOut = true
            val bannerView: MraidView = this as MraidBannerView
            // The first layout after the page finishes moves the state from loading to default. It
            // then fires the state change, the ready event, a viewable change if already viewable,
            // and an exposure change. Later layouts skip this because the state is no longer
            // loading.
            if (bannerView.state == STATE_LOADING && bannerView.pageFinished) {
                bannerView.state = STATE_DEFAULT
                bannerView.evaluateJs(
                    "mraid.fireStateChangeEvent('${
                        arrayOf("loading", "default", "expanded", "resized", "hidden")[bannerView.state]
                    }');"
                )
                bannerView.evaluateJs("mraid.fireReadyEvent();")
                if (bannerView.viewable) {
                    bannerView.evaluateJs("mraid.fireViewableChangeEvent(${bannerView.viewable});")
                    (bannerView.listener as BannerVisibilityHandler).onVisibilityChanged(bannerView.viewable)
                }
                bannerView.sendExposureChange()
            }
        } catch (_: Throwable) {
        }
    }

    private fun onPostLayout() {
    }

    fun sendExposureChange() {
        // Exposure is all or nothing. A viewable 320 by 50 view reports 100 percent and a 320.0 by
        // 50.0 rectangle, while a hidden one reports 0 and zero size. x and y are the view's
        // position in its parent, not on screen.
        val exposedPercentage = if (viewable) 100.0 else 0.0
        val visibleRect = JSONObject()
        try {
            visibleRect.put("x", x.toDouble())
            visibleRect.put("y", y.toDouble())
            visibleRect.put("width", width * exposedPercentage / 100.0)
            visibleRect.put("height", height * exposedPercentage / 100.0)
        } catch (_: Throwable) {
        }
        evaluateJs("mraid.fireExposureChangeEvent($exposedPercentage,$visibleRect,null);")
    }

    internal fun handleUrl(url: String) {
        try {
            // Decoding happens before the prefix checks, so percent-encoded sms or tel links are
            // also recognised. Links from a page that was never touched are ignored.
            val decoded = URLDecoder.decode(url, "UTF-8")
            if (wasTouched) {
                // SMS and phone links are not opened
                when {
                    decoded.startsWith("sms") -> {}
                    decoded.startsWith("tel") -> {}
                    else -> nativeFeatureListener.openBrowser(decoded)
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Returns false so the WebView still handles the event. Focus is requested on press and
     * release so the page can take keyboard input.
     */
    private fun onTouch(view: View, event: MotionEvent): Boolean {
        wasTouched = true
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                if (!view.hasFocus()) view.requestFocus()
            }
        }
        return false
    }

    private fun onScrollChanged() {
        setViewable(this.visibility)
    }

    internal fun sendSupports() {
        // Calendar, SMS and phone support require both that the feature is listed and that the
        // permission is granted. Inline video and picture storage only need to be listed, and
        // location is always reported as unsupported.
        val calendarBool = try {
            featureSupport.supportedFeatures.contains("calendar") &&
                featureSupport.context.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") ==
                PackageManager.PERMISSION_GRANTED
        } catch (_: Throwable) {
            false
        }
        evaluateJs("mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, $calendarBool);")

        val inlineVideoBool = try {
            featureSupport.supportedFeatures.contains("inlineVideo")
        } catch (_: Throwable) {
            false
        }
        evaluateJs("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, $inlineVideoBool);")

        val smsBool = try {
            featureSupport.supportedFeatures.contains("sms") &&
                featureSupport.context.checkCallingOrSelfPermission("android.permission.SEND_SMS") ==
                PackageManager.PERMISSION_GRANTED
        } catch (_: Throwable) {
            false
        }
        evaluateJs("mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, $smsBool);")

        val storePictureBool = try {
            featureSupport.supportedFeatures.contains("storePicture")
        } catch (_: Throwable) {
            false
        }
        evaluateJs("mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, $storePictureBool);")

        val telBool = try {
            featureSupport.supportedFeatures.contains("tel") &&
                featureSupport.context.checkCallingOrSelfPermission("android.permission.CALL_PHONE") ==
                PackageManager.PERMISSION_GRANTED
        } catch (_: Throwable) {
            false
        }
        evaluateJs("mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, $telBool);")

        evaluateJs("mraid.setSupports(mraid.SUPPORTED_FEATURES.LOCATION, false);")
    }

    internal fun sendPlatformInfo() {
        try {
            // The app id is the application's package name and is skipped when it is empty. The
            // advertising id comes from the shared DeviceCache or a new one, and limit-ad-tracking
            // is always sent as 0.
            if (context.applicationContext != null
                && !TextUtils.isEmpty(context.applicationContext.packageName)
            ) {
                evaluateJs("mraid.setAppId(\"${context.applicationContext.packageName}\");")
            }
            evaluateJs("mraid.setSdkVersion(\"2.1.7\");")
            evaluateJs("mraid.setIfa(\"${(DeviceCache.instance ?: DeviceCache()).advertisingId}\");")
            evaluateJs("mraid.setLimitAdTracking(0);")
        } catch (_: Throwable) {
        }
    }

    /**
     * Sends whatever currentPosition holds in dips, without measuring again, so callers should run
     * updatePosition(true) first for fresh values.
     */
    fun sendCurrentPosition() {
        val x = currentPosition.left
        val y = currentPosition.top
        val width = currentPosition.width()
        val height = currentPosition.height()
        evaluateJs(
            "mraid.setCurrentPosition(${pixelsToDip(x)},${pixelsToDip(y)},${
                pixelsToDip(
                    width
                )
            },${pixelsToDip(height)});"
        )
    }

    // Invokes the MRAID command by reflection, first on the runtime class, then on its superclass
    internal fun dispatchCommand(url: String) {
        try {
            // Unknown commands and a null parse result are ignored, and every failure, including a
            // missing method, is swallowed. The superclass fallback looks only one level up from
            // the runtime class.
            val parsedCommand = CommandParser.parseCommand(url)
            if (parsedCommand != null) {

                val mraidName = parsedCommand["command"]

                when {

                    basicCommands.contains(mraidName) -> {
                        try {
                            javaClass.getDeclaredMethod(mraidName!!).invoke(this)
                        } catch (_: Throwable) {
                            javaClass.superclass.getDeclaredMethod(mraidName!!).invoke(this)
                        }
                    }

                    urlCommands.contains(mraidName) -> {
                        // createCalendarEvent takes its argument from eventJSON, and every other
                        // URL command takes it from url. The argument is null when the parsed map
                        // lacks that key.
                        val argument = parsedCommand[
                            if (mraidName == "createCalendarEvent") "eventJSON"
                            else "url"
                        ]
                        try {
                            javaClass.getDeclaredMethod(mraidName!!, String::class.java)
                                .invoke(this, argument)
                        } catch (_: Throwable) {
                            javaClass.superclass.getDeclaredMethod(mraidName!!, String::class.java)
                                .invoke(this, argument)
                        }
                    }

                    propertyCommands.contains(mraidName) -> {
                        try {
                            // The full map is passed, including its command entry, so receiving
                            // methods read only the keys they need.
                            javaClass.getDeclaredMethod(mraidName!!, Map::class.java)
                                .invoke(this, parsedCommand)
                        } catch (_: Throwable) {
                            javaClass.superclass.getDeclaredMethod(mraidName!!, Map::class.java)
                                .invoke(this, parsedCommand)
                        }
                    }

                }

            }
        } catch (_: Throwable) {
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(context: Context): WebView {

        // If any setup step throws, the fallback is a plain WebView without these settings,
        // clients or the touch listener.
        return try {
            val webView = MraidWebView(context, this)

            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            // JavaScript and DOM storage are needed for the ad script. Zoom, scrolling and
            // overscroll are turned off so the ad keeps a fixed layout.
            webView.settings.allowContentAccess = false
            webView.settings.setSupportZoom(false)
            webView.settings.builtInZoomControls = false
            webView.settings.displayZoomControls = false

            webView.isScrollContainer = false
            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false
            webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            webView.overScrollMode = View.OVER_SCROLL_NEVER

            webView.setOnTouchListener { view, event -> onTouch(view, event) }
            webView.setWebViewClient(webViewClient)
            webView.setWebChromeClient(webChromeClient)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

            webView
        } catch (_: Throwable) {
            WebView(context)
        }
    }

    companion object {
        /**
         * The state names array in onLayout also has a fifth entry, hidden, at index 4, which has
         * no constant here.
         */
        const val STATE_LOADING = 0
        private const val STATE_DEFAULT = 1
        const val STATE_EXPANDED = 2
        const val STATE_RESIZED = 3
    }
}

/*
 * Routes preload requests from the JS engine to native work: each image request launches a
 * coroutine in the injected scope and uses only the URL, while removals clear preloadedWebViews
 * and are reported back through nativeCallbacks. The secondary constructor wires nativeCallbacks
 * to a PreloadJsBridge on the same engine, and construction itself hands this controller to that
 * callback.
 */
package app.preload

import android.content.Context
import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import com.hyprmx.android.sdk.utility.HyprMXLog
import app.imagecache.ImageCache
import app.webview.WebViewInstance
import jsengine.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PreloadController(
    jsEngine: JsEngine,
    val imageCacheManager: ImageCache,
    @JvmField val applicationContext: Context,
    @JvmField val preloadedWebViews: MutableMap<String?, WebViewInstance?>,
    private val scope: CoroutineScope,
    private val nativeCallbacks: ResultCallback
) : ExtendedPreloadBridge, ResultCallback, CoroutineScope by scope {
    
    /**
     * Starts with an empty insertion-ordered map and a PreloadJsBridge, so deliver exposes this
     * controller to JS as HYPRCacheListener.
     */
    constructor(
        jsEngine: JsEngine,
        imageCacheManager: ImageCache,
        applicationContext: Context,
        scope: CoroutineScope
    ) : this(
        jsEngine, imageCacheManager, applicationContext,
        LinkedHashMap(), scope, PreloadJsBridge(jsEngine)
    )

    override fun deliver(obj: Any) {
        nativeCallbacks.deliver(obj)
    }

    override fun fail(viewModelIdentifier: String) {
        nativeCallbacks.fail(viewModelIdentifier)
    }

    @RetainMethodSignature
    override fun preloadPortraitImage(portraitUrl: String, width: Int, height: Int, isBackground: Boolean?) {
        // Returns at once; the preload's outcome is not reported to the caller.
        launch {
            PortraitImagePreloadTask(this@PreloadController, portraitUrl).preload()
        }
    }

    @RetainMethodSignature
    override fun preloadUIImage(
        url: String,
        width: Int,
        height: Int,
        scale: Float?,
        useCache: Boolean?,
        fadeInDuration: Int?,
        delay: Int?
    ) {
        launch {
            UIImagePreloadTask(this@PreloadController, url).preload()
        }
    }

    override fun removeInstance(viewModelIdentifier: String) {
        HyprMXLog.d("removeInstance for $viewModelIdentifier")
        // Drops the stored web view first, then tells the callback target the identifier is gone.
        preloadedWebViews.remove(viewModelIdentifier)
        nativeCallbacks.fail(viewModelIdentifier)
    }

    override fun storeInstance(viewModelIdentifier: String) {
        HyprMXLog.d("storeInstance for $viewModelIdentifier")
        // Runs asynchronously, so storeInstance returns before the cache entry is loaded.
        launch {
            CacheEntryLoader(this@PreloadController, viewModelIdentifier, null).invokeSuspend(Unit)
        }
    }

    init {
        // Registers this controller with the JS side as the cache listener.
        nativeCallbacks.deliver(this)
    }
}

package app.preload

import android.os.Looper
import app.imagecache.ImageCache
import app.network.NetworkController
import app.sdk.init.SdkController
import app.webview.WebViewProvider
import jsengine.JsEngineBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreloadControllerTest {
    @After
    fun tearDown() {
        SdkController.getInstance().jsEngine = null
    }

    @Test
    fun storedWebViewIsPreloadedAndHandedOutOnce() {
        val context = RuntimeEnvironment.getApplication()
        val engine = JsEngineBridge()
        SdkController.getInstance().jsEngine = engine
        engine.onEvaluate = { script ->
            when {
                "\"webViewUrl\"" in script -> "https://offer.example/vm-1"
                "\"getWebViewConfigurationString\"" in script -> "{}"
                else -> null
            }
        }
        val controller = PreloadController(engine, ImageCache(context, NetworkController()), context, CoroutineScope(Dispatchers.Main))

        // The core script finds the controller under its name and asks it to keep a web view for the view model.
        (engine.nativeObject("HYPRCacheListener") as PreloadBridge).storeInstance("vm-1")
        shadowOf(Looper.getMainLooper()).idle()
        val stored = controller.preloadedWebViews["vm-1"]!!
        assertEquals("https://offer.example/vm-1", shadowOf(stored.getWebView()).lastLoadedUrl)

        val provider = WebViewProvider(context, controller)
        assertSame(stored, provider.getPreloadedWebView("vm-1", null))
        assertTrue(engine.scripts.contains("HYPRPreloadController.nativePreloadDidRemove('vm-1')"))
        assertNotSame(stored, provider.getPreloadedWebView("vm-1", null))
    }
}

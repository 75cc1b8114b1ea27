package app.webview

import android.os.Looper
import app.sdk.init.SdkController
import jsengine.JsEngineBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewInstanceTest {
    private val engine = JsEngineBridge()

    @After
    fun tearDown() {
        SdkController.getInstance().jsEngine = null
    }

    @Test
    fun reportsPageEventsAndFollowsTheScriptsNavigationAnswer() {
        SdkController.getInstance().jsEngine = engine
        engine.onEvaluate = { script ->
            when {
                "\"getWebViewConfigurationString\"" in script -> """{"javascriptEnabled":true}"""
                "\"urlNavigationAttempt\"" in script && "blocked.example" in script -> """{"type":"NAVIGATION_BLOCKED"}"""
                "\"urlNavigationAttempt\"" in script -> """{"type":"NAVIGATION_REDIRECTED","url":"https://landing.example/"}"""
                else -> null
            }
        }
        val instance = WebViewInstance(RuntimeEnvironment.getApplication())
        instance.initialize("vm-1", null)
        val webView = instance.getWebView()
        val client = shadowOf(webView).webViewClient

        client.onPageFinished(webView, "https://offer.example/page")
        assertTrue(instance.client!!.state.isReady())
        assertTrue(engine.scripts.any {
            it == """HYPRViewModelController.publishEvent("vm-1", "onPageFinished", {"url":"https:\/\/offer.example\/page"});"""
        })

        val redirected = client.shouldOverrideUrlLoading(webView, request("https://ad.example/click"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(redirected)
        assertEquals("https://landing.example/", shadowOf(webView).lastLoadedUrl)

        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://blocked.example/")))
        assertEquals("https://landing.example/", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aWrongNavigationAnswerFails() {
        SdkController.getInstance().jsEngine = engine
        engine.onEvaluate = { script -> if ("\"getWebViewConfigurationString\"" in script) "{}" else "not json" }
        val instance = WebViewInstance(RuntimeEnvironment.getApplication())
        instance.initialize("vm-2", null)
        val webView = instance.getWebView()
        val failed = runCatching {
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request("https://ad.example/"))
        }
        assertFalse(failed.isSuccess)
    }

    private fun request(url: String) = object : android.webkit.WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}

package app.offer

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.events.DefaultPresentationController
import app.events.PresentationDelegator
import app.imagecache.ImageCache
import app.imagecache.InternetConnectionDialog
import app.network.NetworkConnectionMonitor
import app.network.NetworkController
import app.offer.model.Orientation
import app.offer.model.WebTrafficOffer
import app.powersave.PowerSaveModeListener
import app.preload.PreloadController
import app.sdk.init.ApplicationModule
import app.sdk.init.SdkConfiguration
import app.sdk.init.SdkController
import app.webview.WebViewProvider
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.placement.Placement
import errorcapture.ClientErrorController
import jsengine.JsEngineBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebTrafficPresenterTest {
    private val engine = JsEngineBridge()
    private val activity = Robolectric.buildActivity(HyprMXOfferViewerActivity::class.java).setup().get()
    private val scope = CoroutineScope(Dispatchers.Main)

    @After
    fun tearDown() {
        SdkController.getInstance().jsEngine = null
        CurrentAdState.adViewModel = null
    }

    @Test
    fun pagesLoadUnderTheHeaderAndTheCountdownEndsWithNext() {
        SdkController.getInstance().jsEngine = engine
        engine.onEvaluate = { script -> if ("\"getWebViewConfigurationString\"" in script) "{}" else null }
        DefaultPresentationController(
            ApplicationModule(activity, SdkConfiguration("distributor")), ClientErrorController(engine), activity, engine,
            object : PresentationDelegator {
                override fun getPlacement(placementName: String): Placement = throw IllegalStateException()
            },
            scope
        ).onDisplayAd(
            "vm-1", "ad",
            """{"type":"web_traffic","user_agent":"OfferAgent","web_traffic_header":{"name":"Deals","format":"Next in %s"},"footer":{"text":"","images":[]}}"""
        )
        val viewModel = CurrentAdState.adViewModel!!
        val offer = viewModel.offer as WebTrafficOffer
        val ad = Ad("offer-1", Orientation.ANY, null, offer.userAgent, offer.footer, offer.header)

        val presenter = WebTrafficPresenter(
            activity, null, "distributor", ad, activity, object : EventController {},
            ImageCache(activity, NetworkController()),
            WebViewProvider(activity, PreloadController(engine, ImageCache(activity, NetworkController()), activity, scope)),
            activity, null, PowerSaveModeListener(activity, scope), scope, NetworkConnectionMonitor(activity),
            object : InternetConnectionDialog {
                override fun hideConnectionDialog() = Unit
            },
            viewModel.eventPublisher, viewModel
        )
        presenter.handleCreate()

        scope.launch { presenter.trackWebTrafficEvent("page", 1, "https://advertiser.example/page-1") }
        shadowOf(Looper.getMainLooper()).idle()
        val webView = presenter.webView.getWebView()
        assertEquals("https://advertiser.example/page-1", shadowOf(webView).lastLoadedUrl)
        assertEquals("OfferAgent", webView.settings.userAgentString)

        scope.launch { presenter.setCountdown(2) }
        shadowOf(Looper.getMainLooper()).idle()
        val header = presenter.webTrafficHeaderFragment.view!!
        assertTrue(header.allTexts().contains("Next in :02"))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(engine.scripts.contains("""HYPRViewModelController.publishEvent("vm-1", "webTrafficPageMinTimeComplete", null);"""))
        assertTrue(header.visibleTexts().contains("Next"))
    }

    private fun View.allTexts(): List<String> = descendants().filterIsInstance<TextView>().map { it.text.toString() }

    private fun View.visibleTexts(): List<String> =
        descendants().filterIsInstance<TextView>().filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    private fun View.descendants(): List<View> =
        if (this is android.view.ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).descendants() } else listOf(this)
}

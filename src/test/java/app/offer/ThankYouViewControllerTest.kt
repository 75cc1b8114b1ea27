package app.offer

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Looper
import app.ad.BaseAd
import app.ad.view.AdPresenterActions
import app.events.DefaultPresentationController
import app.events.PresentationDelegator
import app.imagecache.ImageCache
import app.imagecache.InternetConnectionDialog
import app.network.NetworkConnectionMonitor
import app.network.NetworkController
import app.offer.model.Orientation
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThankYouViewControllerTest {
    private val engine = JsEngineBridge()
    private val values = mutableMapOf<String, Any?>()
    private val activity = Robolectric.buildActivity(HyprMXOfferViewerActivity::class.java).setup().get()
    private val scope = CoroutineScope(Dispatchers.Main)

    @After
    fun tearDown() {
        SdkController.getInstance().jsEngine = null
        CurrentAdState.adViewModel = null
    }

    private fun showThankYouPage(): ThankYouViewController {
        SdkController.getInstance().jsEngine = engine
        engine.onEvaluate = { script ->
            when {
                "\"getWebViewConfigurationString\"" in script -> "{}"
                else -> Regex("""getValue\("vm-1", "(\w+)"\)""").find(script)?.let { values[it.groupValues[1]] }
            }
        }
        // The core script presents the ad: the presentation controller builds its view model.
        DefaultPresentationController(
            ApplicationModule(activity, SdkConfiguration("distributor")), ClientErrorController(engine), activity, engine,
            object : PresentationDelegator {
                override fun getPlacement(placementName: String): Placement = throw IllegalStateException()
            },
            scope
        ).onDisplayAd("vm-1", "ad", """{"type":"mraid"}""")
        val viewModel = CurrentAdState.adViewModel!!

        val controller = ThankYouViewController(
            activity, Bundle(), BaseAd("offer-1", Orientation.PORTRAIT, null), activity,
            WebViewProvider(activity, PreloadController(engine, ImageCache(activity, NetworkController()), activity, scope)),
            ClientErrorController(engine), activity, null, PowerSaveModeListener(activity, scope), scope,
            NetworkConnectionMonitor(activity),
            object : InternetConnectionDialog {
                override fun hideConnectionDialog() = Unit
            },
            viewModel.eventPublisher, viewModel
        )
        controller.handleCreate()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    @Test
    fun paidOfferShowsTheThankYouPageAndThePageCanCloseIt() {
        values["payoutComplete"] = true
        values["thankYouUrl"] = "https://thanks.example/offer-1"
        val controller = showThankYouPage()

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals("https://thanks.example/offer-1", shadowOf(controller.webView.getWebView()).lastLoadedUrl)

        // The page's script reaches the screen through the native object registered for its view model.
        (engine.nativeObject("vm-1") as AdPresenterActions).closeAdExperience()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(engine.scripts.contains("""HYPRViewModelController.publishEvent("vm-1", "onClose", null);"""))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unpaidOfferClosesWithoutAPage() {
        values["payoutComplete"] = false
        val controller = showThankYouPage()

        assertNull(shadowOf(controller.webView.getWebView()).lastLoadedUrl)
        assertTrue(engine.scripts.contains("""HYPRViewModelController.publishEvent("vm-1", "onClose", null);"""))
        assertTrue(activity.isFinishing)
        assertFalse(engine.scripts.any { it.startsWith("HYPRErrorController") })
    }
}

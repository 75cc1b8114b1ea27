package app.sdk.init

import android.content.pm.PackageInfo
import android.os.Looper
import app.ad.view.AdPresenterActions
import app.offer.CurrentAdState
import app.resources.R
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.core.CoreScript
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.HyprMXState
import com.hyprmx.android.sdk.core.InitResult
import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener
import com.hyprmx.android.sdk.placement.HyprMXRewardedShowListener
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import com.sun.net.httpserver.HttpServer
import initialization.InitializationListener
import jsengine.JsEngineBridge
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class HyprMXStartTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        System.clearProperty(CoreScript.PLACEMENTS_PROPERTY)
        CurrentAdState.adViewModel = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun initLoadsAPlacementAndShowsItsOfferThroughThePresentationController() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
        System.setProperty(CoreScript.PLACEMENTS_PROPERTY, """[{"name":"level_end","type":"rewarded","reward_text":"coins","reward_amount":20}]""")

        // The host (a mediation adapter) starts the SDK through its public entry.
        var result: InitResult? = null
        HyprMX.initialize(context, "distributor-1", object : HyprMXIf.HyprMXInitializationListener {
            override fun onInitialized(initResult: InitResult) { result = initResult }
        })
        idle()
        assertEquals(InitResult(true), result)
        assertEquals(HyprMXState.INITIALIZATION_COMPLETE, HyprMX.getInitializationState())

        val placement = HyprMX.getPlacement("level_end")
        assertEquals(PlacementType.REWARDED, placement.type)
        var loaded: Boolean? = null
        placement.loadAd(object : HyprMXLoadAdListener {
            override fun onAdLoaded(isAdAvailable: Boolean) { loaded = isAdAvailable }
        })
        idle()
        assertEquals(true, loaded)
        assertTrue(placement.isAdAvailable())

        val events = mutableListOf<String>()
        placement.showAd(object : HyprMXRewardedShowListener {
            override fun onAdStarted(placement: Placement) { events.add("started") }
            override fun onAdImpression(placement: Placement) { events.add("impression") }
            override fun onAdClosed(placement: Placement, finished: Boolean) { events.add("closed $finished") }
            override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) { events.add("error $hyprMXError") }
            override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) { events.add("rewarded $rewardName $rewardValue") }
        })
        idle()
        // The core's display call reached the presentation controller, which opened the offer screen.
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(HyprMXOfferViewerActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("started", "impression"), events)

        // Android starts the offer screen: it builds the web-traffic screen for the ad's view model.
        val activity = Robolectric.buildActivity(HyprMXOfferViewerActivity::class.java, intent).setup().get()
        assertNotNull(activity.findViewById(R.id.hyprmx_webtraffic))

        // The offer's page closes it through the screen: the core rewards and finishes the placement.
        val engine = SdkController.getInstance().jsEngine as JsEngineBridge
        (engine.nativeObject(CurrentAdState.adViewModel!!.getPlacementName()) as AdPresenterActions).closeAdExperience()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(listOf("started", "impression", "rewarded coins 20", "closed true"), events)
    }

    @Test
    fun aNewerCoreScriptIsFetchedAndTheSessionMovesToIt() {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/core.js") { exchange ->
            val body = "// core 2".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            System.setProperty(CoreScript.PLACEMENTS_PROPERTY, """[{"name":"level_end","type":"interstitial"}]""")
            val store = PlacementStore(context, SdkConfiguration("distributor-1"))
            val oldEngine = store.applicationModule.jsEngineBridge()
            val core = oldEngine.onEvaluate!!
            // This session's core asks for a newer core script at its start.
            oldEngine.onEvaluate = { script ->
                if (script.startsWith("globalThis.initializationController.initFromNative")) {
                    (oldEngine.nativeObject("HYPRInitListener") as InitializationListener)
                        .updateJavascript("http://127.0.0.1:${server.address.port}/core.js", 2, 3)
                    null
                } else {
                    core(script)
                }
            }

            var started: AppContextHolder? = null
            var done = false
            store.launch {
                started = store.initialize(null)
                done = true
            }
            val deadline = System.currentTimeMillis() + 60_000
            while (!done && System.currentTimeMillis() < deadline) {
                idle()
                Thread.sleep(10)
            }

            // The new core ran on a new session's engine, which came up with the placements; the old engine is closed.
            val newStore = started!!.store
            assertNotSame(store, newStore)
            assertEquals("// core 2", newStore.applicationModule.jsEngineBridge().scripts.first())
            assertEquals(PlacementType.INTERSTITIAL, newStore.getPlacement("level_end").type)
            assertEquals(HyprMXState.INITIALIZATION_COMPLETE, newStore.state)
            assertTrue(oldEngine.closed)
        } finally {
            server.stop(0)
        }
    }
}

package app.events

import android.os.Looper
import app.offer.CurrentAdState
import app.sdk.init.ApplicationModule
import app.sdk.init.SdkConfiguration
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.HyprMXRewardedShowListener
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import errorcapture.ClientErrorController
import jsengine.JsEngineBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import placement.NoOpPlacementDelegate
import placement.PlacementImpl

@RunWith(RobolectricTestRunner::class)
class DefaultPresentationControllerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val engine = JsEngineBridge()
    private val placement = PlacementImpl(NoOpPlacementDelegate(), PlacementType.REWARDED, "rewarded", MainScope())

    // The core script reaches the controller through the listener it registers.
    private val listener: PresentationListener by lazy {
        DefaultPresentationController(
            ApplicationModule(context, SdkConfiguration("distributor")),
            ClientErrorController(engine),
            context,
            engine,
            object : PresentationDelegator {
                override fun getPlacement(placementName: String): Placement = placement
            },
            CoroutineScope(Dispatchers.Main)
        )
        engine.nativeObject("HYPRPresentationListener") as PresentationListener
    }

    @After
    fun tearDown() {
        CurrentAdState.adViewModel = null
        CurrentAdState.requiredInfoViewModel = null
    }

    @Test
    fun aBadOfferIsDismissed() {
        // The good offer's path runs from the SDK's start: app.sdk.init.HyprMXStartTest.
        listener.onDisplayAd("vm-2", "ad", """{"allowed_orientation":"portrait"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(context).nextStartedActivity)
        assertNull(CurrentAdState.adViewModel)
        assertTrue(engine.scripts.any { it.startsWith("HYPRErrorController.sendClientError(\"HYPRErrorTypeJSONParsingFailure\"") })
        assertTrue(engine.scripts.contains("HYPRPresentationController.adDismissed(false);"))
    }

    @Test
    fun aDisplayErrorIsReportedAndAFinishedAdHearsNoMore() {
        val events = mutableListOf<String>()
        placement.showListener = object : HyprMXRewardedShowListener {
            override fun onAdStarted(placement: Placement) { events.add("started") }
            override fun onAdImpression(placement: Placement) { events.add("impression") }
            override fun onAdClosed(placement: Placement, finished: Boolean) { events.add("closed $finished") }
            override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) { events.add("error $hyprMXError") }
            override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) { events.add("rewarded $rewardName $rewardValue") }
        }

        // Started, rewarded and finished from the SDK's start: app.sdk.init.HyprMXStartTest.
        listener.adDisplayError("rewarded", "page failed")
        listener.adFinished("rewarded")
        // After finishing, the placement has no listener left.
        listener.adCanceled("rewarded")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("error DISPLAY_ERROR", "closed true"), events)
        assertNull(placement.showListener)
    }

    @Test
    fun requiredInfoOpensItsScreenOrCancels() {
        listener.showRequiredInfo("""[{"type":"text","title":"Email"}]""", "{}")
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(context).nextStartedActivity
        assertEquals(HyprMXRequiredInformationActivity::class.java.name, started.component!!.className)
        assertEquals("Email", CurrentAdState.requiredInfoViewModel!!.requiredInfo.single().title)

        listener.showRequiredInfo("""[{"type":"text"}]""", "{}")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(context).nextStartedActivity)
        assertTrue(engine.scripts.contains("HYPRPresentationController.requiredInfoPresentationCancelled();"))
    }
}

package app.ad.view

import app.events.FeatureUpdateHandler
import jsengine.JsEngineBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy

class AdViewBridgeTest {
    @Test
    fun screenEventsReachTheScriptAsNamedEvents() {
        val engine = JsEngineBridge()
        val values = mapOf("closable" to true, "payoutComplete" to "yes")
        engine.onEvaluate = { script ->
            Regex("""getValue\("vm-1", "(\w+)"\)""").find(script)?.let { values[it.groupValues[1]] }
        }
        val reporter = AdEventReporter(FeatureUpdateHandler(engine, "vm-1"))

        reporter.notifyContainerSizeChange(320, 480)
        reporter.imageCaptured(null)
        assertEquals(
            listOf(
                """HYPRViewModelController.publishEvent("vm-1", "containerSizeChange", {"width":320,"height":480});""",
                """HYPRViewModelController.publishEvent("vm-1", "imageCaptured", {"url":""});"""
            ),
            engine.scripts
        )

        assertTrue(reporter.isClosable())
        // A non-Boolean payout value reads as not complete; a missing adCompleted value is an error.
        assertFalse(reporter.isPayoutComplete())
        assertTrue(runCatching { reporter.isAdCompleted() }.isFailure)
    }

    @Test
    fun scriptCallsReachThePresenterOnItsScope() = runBlocking {
        val calls = mutableListOf<String>()
        val presenter = Proxy.newProxyInstance(
            AdPresenter::class.java.classLoader, arrayOf(AdPresenter::class.java)
        ) { _, method, args -> calls.add("${method.name}${args?.toList() ?: emptyList<Any>()}"); null } as AdPresenter
        val scope = CoroutineScope(Dispatchers.Unconfined + Job())
        val actions: AdPresenterActions = ScopedAdPresenter(presenter, scope)

        actions.setClosable(true)
        actions.showCancelDialog("Leave?", "Exit", "Stay")
        yield()
        assertEquals(listOf("setClosable[true]", "showCancelDialog[Leave?, Exit, Stay]"), calls)

        // Once the scope is cancelled the calls are dropped.
        scope.cancel()
        actions.closeAdExperience()
        assertEquals(2, calls.size)
    }
}

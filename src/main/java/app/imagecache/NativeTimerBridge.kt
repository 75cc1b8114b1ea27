/*
 * Gives the JavaScript engine one-shot timers keyed by string ids. Each timer is a coroutine in
 * the given scope that waits for its delay and then evaluates the stored script text in the
 * engine. Start, stop and update share the job and callback maps, and a timer that fires removes
 * both of its entries.
 */
package app.imagecache

import jsengine.JsEngine
import jsengine.JsEngineBridge
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NativeTimerBridge (private val jsEngine: JsEngine, private val coroutineScope: CoroutineScope): NativeTimer {
    private val timerJobs: HashMap<String, Job?>
    private val timerCallbacks: HashMap<String, String>

    init {
        (jsEngine as JsEngineBridge).addJavascriptInterface("HYPRNativeTimer", this)

        timerJobs = HashMap<String, Job?>()
        timerCallbacks = HashMap<String, String>()
    }

    override fun startNativeTimer(id: String, delayMilliseconds: Long, callback: String) {
        HyprMXLog.d("startNativeTimer($id, $delayMilliseconds)")

        // Starting an id that is already running cancels the earlier job, so only the newest
        // callback fires.
        timerJobs[id]?.cancel()
        timerCallbacks[id] = callback

        timerJobs[id] = coroutineScope.launch {
            delay(delayMilliseconds)
            timerCallbacks[id]?.let { (jsEngine as JsEngineBridge).evaluate(it) }
            timerJobs.remove(id)
            timerCallbacks.remove(id)
        }
    }

    override fun stopTimer(id: String) {
        HyprMXLog.d("stopTimer($id)")

        timerJobs[id]?.cancel()
        // Stop keeps the stored callback, so a later updateTimer on the same id can still fire it.
        timerJobs[id] = null
    }

    /**
     * Reschedules using the callback saved by startNativeTimer; for an unknown id the new job
     * waits and then evaluates nothing.
     */
    override fun updateTimer(id: String, delayMilliseconds: Long) {
        HyprMXLog.d("updateTimer($id, $delayMilliseconds)")

        timerJobs[id]?.cancel()

        timerJobs[id] = coroutineScope.launch {
            delay(delayMilliseconds)
            timerCallbacks[id]?.let { (jsEngine as JsEngineBridge).evaluate(it) }
            timerJobs.remove(id)
            timerCallbacks.remove(id)
        }
    }

}

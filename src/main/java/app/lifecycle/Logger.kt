package app.lifecycle

import app.events.EventPublisher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Reports an offer screen's lifecycle steps (onCreate, onStop, onDestroy, ...). */
interface Logger {
    fun logEvent(event: String)
}

/** Sends each lifecycle step to the core script as the view model's "lifecycleEvent". */
class LifecycleEventAdapter(
    private val eventPublisher: EventPublisher,
    private val scope: CoroutineScope
) : Logger {
    override fun logEvent(event: String) {
        scope.launch { eventPublisher.publish("lifecycleEvent", mapOf("event" to event)) }
    }
}

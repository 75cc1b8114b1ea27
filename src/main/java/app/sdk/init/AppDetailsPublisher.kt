package app.sdk.init

import java.util.concurrent.CopyOnWriteArraySet

/** An offer screen that follows the app's details while it is shown. */
interface AppDetailsListener

/** Keeps the offer screens that follow the app's details. */
class AppDetailsPublisher {
    val listeners: MutableSet<AppDetailsListener> = CopyOnWriteArraySet()

    fun addListener(listener: AppDetailsListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AppDetailsListener) {
        listeners.remove(listener)
    }
}

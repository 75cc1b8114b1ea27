/*
 * Keeps one lock-free linked list of subscriptions per ReservedMarker. subscribe appends a node
 * and returns it as the handle, and dispose unlinks that node. raise calls each live handler in
 * list order, and a marker with no subscribers does nothing. unsubscribe unlinks every node whose
 * handler equals the given one.
 */
@file:OptIn(io.ktor.utils.io.InternalAPI::class)

package app.base

import io.ktor.util.collections.CopyOnWriteHashMap
import kotlinx.coroutines.DisposableHandle
import io.ktor.util.internal.LockFreeLinkedListHead
import io.ktor.util.internal.LockFreeLinkedListNode

public class EventBus {

    private val handlers = CopyOnWriteHashMap<ReservedMarker<*>, LockFreeLinkedListHead>()

    public fun <T> raise(definition: ReservedMarker<T>, value: T) {
        // every handler runs; the first failure is rethrown with later ones attached as suppressed
        var failure: Throwable? = null
        val existingObservers = handlers[definition]
        existingObservers?.forEach<Subscription> {
            try {
                // The handler is stored as (Nothing) -> Unit. Casting it back to (T) -> Unit
                // matches because subscribe ties the handler's type to the marker's T.
                @Suppress("UNCHECKED_CAST")
                (it.handler as (T) -> Unit)(value)
            } catch (e: Throwable) {
                failure?.addSuppressed(e) ?: run { failure = e }
            }
        }
        failure?.let {
            throw it
        }
    }

    public fun <T> subscribe(definition: ReservedMarker<T>, handler: (T) -> Unit): DisposableHandle {
        val subscription = Subscription(handler)
        // The list is created on the first subscribe for a marker. It stays in the map even after
        // all its nodes are removed.
        handlers.computeIfAbsent(definition) { LockFreeLinkedListHead() }.addLast(subscription)
        return subscription
    }

    public fun <T> unsubscribe(definition: ReservedMarker<T>, handler: (T) -> Unit) {
        val existingObservers = handlers[definition]
        existingObservers?.forEach<Subscription> {
            // Matching uses ==, so if one handler was subscribed twice, both of its nodes are
            // removed.
            if (it.handler == handler) {
                it.remove()
            }
        }
    }

    private class Subscription(val handler: (Nothing) -> Unit) : LockFreeLinkedListNode(), DisposableHandle {
        override fun dispose() {
            remove()
        }
    }
}

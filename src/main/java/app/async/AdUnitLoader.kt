package app.async

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * The scopes AsyncLauncher starts its blocks in: one failed block does not cancel the others.
 */
object AdUnitLoader {
    fun scope(dispatcher: CoroutineDispatcher): CoroutineScope = CoroutineScope(dispatcher + SupervisorJob())
}

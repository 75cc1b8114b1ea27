package app.async

import kotlinx.coroutines.Deferred

/**
 * The result of a block started by AsyncLauncher, still to come: await() gives it.
 */
class AdConfig2(private val deferred: Deferred<Any?>) {
    suspend fun await(): Any? = deferred.await()

    val isCompleted: Boolean
        get() = deferred.isCompleted
}

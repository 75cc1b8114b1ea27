/*
 * Runs coroutines on two shared, supervised scopes: a compute scope capped at two parallel tasks
 * and an IO scope capped at four. launchDefault and both scheduling helpers catch exceptions and
 * pass them to an optional callback, which discards them by default. Every helper returns the Job,
 * so callers can cancel it.
 */
package app.net2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object TaskScheduler {

    private val computeDispatcher: CoroutineDispatcher =
        Dispatchers.Default.limitedParallelism(2)

    private val ioDispatcher: CoroutineDispatcher =
        Dispatchers.IO.limitedParallelism(4)

    /**
     * SupervisorJob keeps one failed child from cancelling the scope and its other tasks.
     */
    private val ioScope = CoroutineScope(ioDispatcher + SupervisorJob())

    private val computeScope = CoroutineScope(computeDispatcher + SupervisorJob())

    private fun ignoreLaunchError(e: Exception) {}
    private fun ignoreRoutineError(e: Exception) {}
    private fun ignoreDelayedError(e: Exception) {}

    fun launchDefault(
        runnable: suspend CoroutineScope.() -> Unit,
        onError: (Exception) -> Unit = ::ignoreLaunchError
    ): Job {
        return computeScope.launch {
            try {
                runnable()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    // The form launchDefault { ... }: a failure is ignored, as with launchDefault(runnable).
    fun launchDefault(runnable: suspend CoroutineScope.() -> Unit): Job =
        launchDefault(runnable, ::ignoreLaunchError)

    fun launchIO(block: suspend CoroutineScope.() -> Unit): Job {
        return ioScope.launch(block = block)
    }

    // Runs the task repeatedly, waiting delayMs after each run, until the scope is no longer active.
    fun scheduleRoutineTask(
        runnable: suspend () -> Unit,
        delayMs: Long,
        onError: (Exception) -> Unit = ::ignoreRoutineError
    ): Job {
        // Uses a fresh scope on the unrestricted default dispatcher rather than computeScope, so
        // the loop does not count against the two-task cap. It stops only through the returned Job
        // or an exception, and any exception ends the loop for good.
        return CoroutineScope(Dispatchers.Default).launch {
            try {
                while (isActive) {
                    runnable()
                    delay(delayMs)
                }
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    onError(e)
                }
            }
        }
    }

    fun scheduleTask(
        runnable: suspend () -> Unit,
        delayMs: Long,
        onError: (Exception) -> Unit = ::ignoreDelayedError
    ): Job {
        return computeScope.launch {
            try {
                delay(delayMs)
                runnable()
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    onError(e)
                }
            }
        }
    }
}

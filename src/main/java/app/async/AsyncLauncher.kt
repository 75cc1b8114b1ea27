package app.async

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async

/**
 * Starts suspend blocks on a scope built from the given dispatcher.
 */
class AsyncLauncher(
    private val asyncDispatcher: CoroutineDispatcher
) {

    /**
     * Starts [block] asynchronously and wraps the resulting deferred result in an [AdConfig2].
     */
    fun <T> async(
        block: suspend () -> T
    ): AdConfig2 {
        // Does not wait for block; its deferred result is handed back inside the returned
        // AdConfig2.
        val coroutines = AdUnitLoader.scope(asyncDispatcher).async {
            block()
        }

        return AdConfig2(
            coroutines,
        )
    }

}

package app.interstitial

import app.fetch.VastFetchCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pings a tracker URL, ignoring any failure
 * @param url The tracker URL; nothing happens when it is null or empty
 */
internal suspend fun pingUrl(url: String?) {
    // Any failure other than cancellation, including one thrown by the fetch task, is swallowed,
    // so a broken tracker URL never reaches the caller.
    try {
        if (!url.isNullOrEmpty()) {
            val codeReceived = Ref.BooleanRef()
            // Runs the fetch task for the URL on the IO dispatcher
            withContext(
                Dispatchers.IO,
                VastFetchCoroutine(url, codeReceived, 2, null) as suspend CoroutineScope.() -> Any?
            )
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
    }
}

/*
 * Runs VastFetchCoroutine on the IO dispatcher for non-empty VAST XML, with a fresh flag; null or
 * empty input does nothing.
 */
package app.interstitial

import app.fetch.VastFetchCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VastStringCheckCoroutine(private val vastXml: String?) {

    suspend fun check() {
        try {
            if (!vastXml.isNullOrEmpty()) {
                val flag = Ref.BooleanRef()

                withContext(Dispatchers.IO, VastFetchCoroutine(vastXml, flag, 2))

            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so the calling coroutine still cancels; any other error is
            // dropped.
            if (e is CancellationException) throw e
        }

    }
}

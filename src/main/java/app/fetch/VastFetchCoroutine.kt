package app.fetch

import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Sends a GET to a tracker URL, trying up to attempts times with a doubling wait from 1 s, and
 * sets codeReceived once the server answers 200. Run it as a coroutine block
 * (withContext(Dispatchers.IO, VastFetchCoroutine(...))); the result is codeReceived's value.
 * completion is the caller's continuation in the decompiled form and is not used.
 */
class VastFetchCoroutine(
    private val url: String?,
    private val codeReceived: Ref.BooleanRef,
    private val attempts: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>? = null
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        if (url.isNullOrEmpty()) return false
        var attempt = 0
        while (attempt < attempts && !codeReceived.element) {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.addRequestProperty("Connection", "close")
                connection.requestMethod = "GET"
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    codeReceived.element = true
                }
            } catch (_: Throwable) {
            } finally {
                connection?.disconnect()
            }
            attempt++
            if (!codeReceived.element && attempt < attempts) {
                delay(1000L shl (attempt - 1))
            }
        }
        return codeReceived.element
    }
}

/*
 * Builds an HTTP response that reports the given call and body channel. It takes headers, status,
 * protocol version, timings and coroutine context from the origin response. Every getter except
 * the coroutine context reads the origin on each access; the context is read once, at
 * construction.
 */
package client.wrapper

import io.ktor.client.call.HttpClientCall
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.util.date.GMTDate
import io.ktor.utils.io.InternalAPI
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext

class DelegatingResponseData(
    override val call: HttpClientCall,
    @property:InternalAPI
    override val rawContent: ByteReadChannel,
    private val origin: HttpResponse,
) : HttpResponse() {
    override val coroutineContext: CoroutineContext = origin.coroutineContext
    override val headers: Headers
        get() = origin.headers
    override val requestTime: GMTDate
        get() = origin.requestTime
    override val responseTime: GMTDate
        get() = origin.responseTime
    override val status: HttpStatusCode
        get() = origin.status
    override val version: HttpProtocolVersion
        get() = origin.version
}

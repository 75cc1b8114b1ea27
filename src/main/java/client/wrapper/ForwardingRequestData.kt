/*
 * Presents an origin request as belonging to another call. Only the call is replaced; attributes,
 * body, coroutine context, headers, method and URL are all read from the origin on every access.
 */
package client.wrapper

import io.ktor.client.call.HttpClientCall
import io.ktor.client.request.HttpRequest
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.content.OutgoingContent
import io.ktor.util.Attributes
import kotlin.coroutines.CoroutineContext

class ForwardingRequestData(
    override val call: HttpClientCall,
    private val origin: HttpRequest,
) : HttpRequest {
    override val attributes: Attributes
        get() = origin.attributes
    override val content: OutgoingContent
        get() = origin.content
    override val coroutineContext: CoroutineContext
        get() = origin.coroutineContext
    override val headers: Headers
        get() = origin.headers
    override val method: HttpMethod
        get() = origin.method
    override val url: Url
        get() = origin.url
}

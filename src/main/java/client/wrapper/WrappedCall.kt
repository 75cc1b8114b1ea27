/*
 * Creates a call whose request forwards to the origin call's request and whose response serves the
 * supplied body channel.
 */
package client.wrapper

import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall
import io.ktor.utils.io.ByteReadChannel

class WrappedCall(
    client: HttpClient,
    content: ByteReadChannel,
    originCall: HttpClientCall,
) : HttpClientCall(client) {
    init {
        request = ForwardingRequestData(this, originCall.request)
        response = DelegatingResponseData(this, content, originCall.response)
    }
}

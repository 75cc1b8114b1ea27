package client.wrapper

import io.ktor.client.call.HttpClientCall
import io.ktor.utils.io.ByteReadChannel

// The flag has no effect; the call is wrapped the same way either way.
fun HttpClientCall.wrapWithContent(content: ByteReadChannel, allowReattachment: Boolean): HttpClientCall =
    wrapWithContent(content)

/**
 * Builds a new call whose response reads the given channel; this call is left unchanged.
 */
fun HttpClientCall.wrapWithContent(content: ByteReadChannel): HttpClientCall =
    WrappedCall(client, content, this)

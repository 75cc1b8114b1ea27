/*
 * Sends an authorize request to the bound service, passing the client id, the api key, a metadata
 * bundle and the callback.
 */
package ignite.connection

import android.os.Bundle
import app.service.IgniteServiceCallbackStub
import config.ResourceIds

internal class AuthorizeAction(
    private val client: IgniteClient,
    private val apiKey: String,
    private val callback: IgniteServiceCallbackStub,
) : () -> Unit? {
    // Yields null when no service is bound.
    override fun invoke(): Unit? {
        client.logger?.log(
            "[Ignite Svc Cxn API]" +
                " authorising with api key: ${client.getClientId()}",
        )
        // When no service is bound, the safe call skips authorize and invoke returns null.
        return client.getService()?.authorize(
            client.getClientId(),
            apiKey,
            client.addSdkVersion(
                Bundle().apply {
                    val context = client.getContext().get()
                    // Falls back to 0 when the weakly held context has been collected. The SDK
                    // version is added to this bundle afterwards.
                    putInt(
                        "sdkFlowTypeKey",
                        context?.resources?.getInteger(ResourceIds.sdkFlowType) ?: 0,
                    )
                },
            ),
            callback,
        )
    }
}

package app.property

import api.command.CommandQueue
import api.command.DataRequestCommand
import api.command.DataRequestParams
import api.command.ReAuthenticateRequest
import api.command.TargetCallbackParams
import app.install2.IgniteServiceBase.Companion.withSdkVersion
import app.install2.JsonErrorResponseHandler

/**
 * Asks the service for a property: the request, re-authentication when the session has expired,
 * then the request again.
 */
internal class PropertyCommand(
    private val endpoint: PropertyEndpoint,
    private val params: PropertyParams,
) : () -> Unit {
    override fun invoke() {
        endpoint.logger?.info("[Ignite Svc Cxn API] getProperty(${params.data}, ${params.callback})")
        val metadata = withSdkVersion(params.metadata)
        CommandQueue()
            .enqueue(DataRequestCommand(endpoint.connection, endpoint.logger, endpoint.client, DataRequestParams(params.data, metadata, params.action, params.callback)))
            .enqueue(ReAuthenticateRequest(endpoint.client, TargetCallbackParams(JsonErrorResponseHandler(params.callback))))
            .enqueue(DataRequestCommand(endpoint.connection, endpoint.logger, endpoint.client, DataRequestParams(params.data, params.callback, metadata, params.action, false)))
            .start()
    }
}

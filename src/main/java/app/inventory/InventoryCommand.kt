package app.inventory

import api.command.ActionCommand
import api.command.ActionParams
import api.command.CommandQueue
import api.command.ReAuthenticateRequest
import api.command.TargetCallbackParams
import app.install2.IgniteServiceBase.Companion.withSdkVersion
import app.install2.JsonErrorResponseHandler

/**
 * Asks the service for its inventory: the request, re-authentication when the session has
 * expired, then the request again.
 */
internal class InventoryCommand(
    private val endpoint: InventoryEndpoint,
    private val params: InventoryParams,
) : () -> Unit {
    override fun invoke() {
        endpoint.logger?.info("[Ignite Svc Cxn API] getInventory(${params.callback})")
        val metadata = withSdkVersion(params.metadata)
        CommandQueue()
            .enqueue(ActionCommand(endpoint.connection, endpoint.logger, endpoint.client, ActionParams(params.callback, metadata, params.action)))
            .enqueue(ReAuthenticateRequest(endpoint.client, TargetCallbackParams(JsonErrorResponseHandler(params.callback))))
            .enqueue(ActionCommand(endpoint.connection, endpoint.logger, endpoint.client, ActionParams(params.callback, metadata, params.action, false)))
            .start()
    }
}

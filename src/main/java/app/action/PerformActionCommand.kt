package app.action

import api.command.CommandQueue
import api.command.PackageActionCommand
import api.command.PackageActionParams
import api.command.ReAuthenticateRequest
import api.command.TargetCallbackParams
import app.install2.IgniteServiceBase.Companion.withSdkVersion
import app.install2.JsonErrorResponseHandler
import app.performaction.PerformActionEndpoint

/**
 * Asks the service to perform an action on an app: the request, re-authentication when the
 * session has expired, then the request again.
 */
internal class PerformActionCommand(
    private val endpoint: PerformActionEndpoint,
    private val params: PerformActionParams,
) : () -> Unit {
    override fun invoke() {
        endpoint.logger?.info("[Ignite Svc Cxn API] performAction(${params.packageName}, ${params.actionType}, ${params.callback})")
        val metadata = withSdkVersion(params.metadata)
        CommandQueue()
            .enqueue(PackageActionCommand(endpoint.connection, endpoint.logger, endpoint.client, PackageActionParams(params.packageName, params.actionType, metadata, params.callback)))
            .enqueue(ReAuthenticateRequest(endpoint.client, TargetCallbackParams(JsonErrorResponseHandler(params.callback))))
            .enqueue(PackageActionCommand(endpoint.connection, endpoint.logger, endpoint.client, PackageActionParams(params.packageName, params.actionType, params.callback, metadata, false)))
            .start()
    }
}

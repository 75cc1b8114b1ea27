package app.applist

import api.command.CallbackCommand
import api.command.CallbackParams
import api.command.CommandQueue
import api.command.ReAuthenticateRequest
import api.command.TargetCallbackParams
import app.install2.IgniteServiceBase.Companion.withSdkVersion
import app.install2.JsonErrorResponseHandler

/**
 * Asks the service for its applications: the request, re-authentication when the session has
 * expired, then the request again.
 */
internal class AppListCommand(
    private val endpoint: AppListEndpoint,
    private val params: AppListParams,
) : () -> Unit {
    override fun invoke() {
        endpoint.logger?.info("[Ignite Svc Cxn API] getApplications(${params.callback})")
        val metadata = withSdkVersion(params.metadata)
        CommandQueue()
            .enqueue(CallbackCommand(endpoint.connection, endpoint.logger, endpoint.client, CallbackParams(params.callback, metadata, params.action)))
            .enqueue(ReAuthenticateRequest(endpoint.client, TargetCallbackParams(JsonErrorResponseHandler(params.callback))))
            .enqueue(CallbackCommand(endpoint.connection, endpoint.logger, endpoint.client, CallbackParams(params.callback, metadata, params.action, false)))
            .start()
    }
}

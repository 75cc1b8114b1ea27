package app.taskinfo

import api.command.CommandQueue
import api.command.ReAuthenticateRequest
import api.command.TargetCallbackParams
import api.command.TaskCallbackCommand
import api.command.TaskCallbackParams
import app.install2.IgniteServiceBase.Companion.withSdkVersion
import app.install2.JsonErrorResponseHandler

/**
 * Asks the service for the state of a task: the request, re-authentication when the session has
 * expired, then the request again.
 */
internal class TaskInfoCommand(
    private val endpoint: TaskInfoEndpoint,
    private val taskId: String,
    private val params: TaskInfoParams,
) : () -> Unit {
    override fun invoke() {
        endpoint.logger?.info("[Ignite Svc Cxn API] getTaskInfo($taskId, ${params.callback})")
        val metadata = withSdkVersion(params.metadata)
        CommandQueue()
            .enqueue(TaskCallbackCommand(endpoint.connection, endpoint.logger, endpoint.client, TaskCallbackParams(taskId, params.callback, metadata)))
            .enqueue(ReAuthenticateRequest(endpoint.client, TargetCallbackParams(JsonErrorResponseHandler(params.callback))))
            .enqueue(TaskCallbackCommand(endpoint.connection, endpoint.logger, endpoint.client, TaskCallbackParams(taskId, params.callback, metadata, false)))
            .start()
    }
}

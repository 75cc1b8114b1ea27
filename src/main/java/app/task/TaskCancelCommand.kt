package app.task

import api.command.CommandQueue
import api.command.ReAuthenticateRequest
import api.command.TargetCallbackParams
import api.command.TaskCommand
import api.command.TaskParams
import app.install2.IgniteServiceBase.Companion.withSdkVersion
import app.taskcancel.TaskCancelEndpoint

/**
 * Asks the service to cancel a task: the request, re-authentication when the session has
 * expired, then the request again. Nobody is told the outcome.
 */
internal class TaskCancelCommand(
    private val endpoint: TaskCancelEndpoint,
    private val params: TaskCancelParams,
    private val taskId: String,
) : () -> Unit {
    override fun invoke() {
        endpoint.logger?.info("[Ignite Svc Cxn API] cancelTask($taskId)")
        val metadata = withSdkVersion(params.metadata)
        CommandQueue()
            .enqueue(TaskCommand(endpoint.connection, endpoint.logger, endpoint.client, TaskParams(taskId, metadata)))
            .enqueue(ReAuthenticateRequest(endpoint.client, TargetCallbackParams()))
            .enqueue(TaskCommand(endpoint.connection, endpoint.logger, endpoint.client, TaskParams(taskId, metadata, false)))
            .start()
    }
}

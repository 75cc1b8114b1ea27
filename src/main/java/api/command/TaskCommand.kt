/*
 * Calls the service's cancelTask for one queued step, adding the client token to the metadata. Its
 * handler wraps only the owning queue and the expiration flag, because no caller callback is
 * involved.
 */
package api.command

import app.response.CompleteNotifyCommand
import app.response.HandlerFactory
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

internal class TaskCommand(
        service: IgniteServiceApi?,
        logger: LoggerEndpoint?,
        client: IgniteClient?,
        params: TaskParams
): ApiCommand(params, service, logger, client) {
    override fun execute(listener: CommandQueue) {
        val inputParams = params as TaskParams
        // A null service means no cancel request and no queue status from here.
        service?.let {
            val handle = CompleteNotifyCommand(listener, inputParams.shouldHandleExpiration)
            it.cancelTask(inputParams.taskId, addClientToken(inputParams.metadata),
                    HandlerFactory.createHandler(handle, logger))
        }
    }
}

/*
 * Calls the service's getTaskInfo for one queued step, adding the client token to the metadata and
 * routing the reply to a handler made from the owning queue and callback.
 */
package api.command

import app.response.HandlerFactory
import app.response.SendStatusCommand
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

internal class TaskCallbackCommand(
        service: IgniteServiceApi?,
        logger: LoggerEndpoint?,
        client: IgniteClient?,
        params: TaskCallbackParams
): ApiCommand(params, service, logger, client) {
    override fun execute(listener: CommandQueue) {
        val inputParams = params as TaskCallbackParams
        // Unlike the inventory and application calls, no action Bundle is sent; a null service
        // sends nothing.
        service?.let {
            val handle = SendStatusCommand(listener, inputParams.callback, inputParams.shouldHandleExpiration)
            it.getTaskInfo(inputParams.taskId, addClientToken(inputParams.metadata),
                    HandlerFactory.createHandler(handle, logger))
        }
    }
}

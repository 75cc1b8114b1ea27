/*
 * Calls the service's getInventory for one queued step, first writing the client token into the
 * metadata, and passes the reply to a handler built from the owning queue and the caller's
 * callback.
 */
package api.command

import app.response.HandlerFactory
import app.response.SendQueryCommand
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

internal class ActionCommand (
        service: IgniteServiceApi?,
        logger: LoggerEndpoint?,
        client: IgniteClient?,
        params: ActionParams
): ApiCommand(params, service, logger, client) {
    override fun execute(listener: CommandQueue) {
        val inputParams = params as ActionParams
        // With a null service no request is made, and this method reports no status to the queue.
        service?.let {
            val handle = SendQueryCommand(listener, inputParams.callback, inputParams.shouldHandleExpiration)
            it.getInventory(addClientToken(inputParams.metadata), inputParams.action,
                    HandlerFactory.createHandler(handle, logger))
        }
    }
}

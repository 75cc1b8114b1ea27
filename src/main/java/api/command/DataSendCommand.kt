/*
 * Calls the service's install with the data string for one queued step, adding the client token to
 * the metadata and routing the reply to a handler tied to the owning queue.
 */
package api.command

import app.response.HandlerFactory
import app.response.SendDataCommand
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

internal class DataSendCommand (
        service: IgniteServiceApi?,
        logger: LoggerEndpoint?,
        client: IgniteClient?,
        params: DataSendParams
): ApiCommand(params, service, logger, client) {
    override fun execute(listener: CommandQueue) {
        val inputParams = params as DataSendParams
        // A null service skips the call, and no status reaches the queue from here.
        service?.let {
            val handle = SendDataCommand(listener, inputParams.callback, inputParams.shouldHandleExpiration)
            it.install(inputParams.data, addClientToken(inputParams.metadata), inputParams.action,
                    HandlerFactory.createHandler(handle, logger))
        }
    }
}

/*
 * Calls the service's getProperty with the data string for one queued step, adding the client
 * token to the metadata and sending the reply to a handler built from the owning queue and
 * callback.
 */
package api.command

import app.response.HandlerFactory
import app.response.SendEventCommand
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

internal class DataRequestCommand (
        service: IgniteServiceApi?,
        logger: LoggerEndpoint?,
        client: IgniteClient?,
        params: DataRequestParams
): ApiCommand(params, service, logger, client) {
    override fun execute(listener: CommandQueue) {
        val inputParams = params as DataRequestParams
        // When service is null nothing is sent, and the queue is not advanced from here.
        service?.let {
            val handle = SendEventCommand(listener, inputParams.callback, inputParams.shouldHandleExpiration)
            it.getProperty(inputParams.data, addClientToken(inputParams.metadata), inputParams.action,
                    HandlerFactory.createHandler(handle, logger))
        }
    }
}

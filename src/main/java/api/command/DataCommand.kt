/*
 * Calls the service's getApplicationDetails with the data string for one queued step, adding the
 * client token to the metadata and routing the reply to a handler tied to the owning queue.
 */
package api.command

import app.response.HandlerFactory
import app.response.SendRequestCommand
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

internal class DataCommand (
        service: IgniteServiceApi?,
        logger: LoggerEndpoint?,
        client: IgniteClient?,
        params: DataParams
): ApiCommand(params, service, logger, client) {
    override fun execute(listener: CommandQueue) {
        val inputParams = params as DataParams
        // A null service means no request and no status report from this method.
        service?.let {
            val handle = SendRequestCommand(listener, inputParams.callback, inputParams.shouldHandleExpiration)
            it.getApplicationDetails(inputParams.data, addClientToken(inputParams.metadata), inputParams.action,
                    HandlerFactory.createHandler(handle, logger))
        }
    }
}

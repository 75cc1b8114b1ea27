/*
 * Calls the service's getApplications for one queued step, writing the client token into the
 * metadata and handing the reply to a handler built from the owning queue and the caller's
 * callback.
 */
package api.command

import app.response.HandlerFactory
import app.response.SendPayloadCommand
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

internal class CallbackCommand(
        service: IgniteServiceApi?,
        logger: LoggerEndpoint?,
        client: IgniteClient?,
        params: CallbackParams
): ApiCommand(params, service, logger, client){
    override fun execute(listener: CommandQueue) {
        val inputParams = params as CallbackParams
        // Without a service nothing is sent, so nothing here advances the queue.
        service?.let {
            val handle = SendPayloadCommand(listener, inputParams.callback, inputParams.shouldHandleExpiration)
            it.getApplications(addClientToken(inputParams.metadata), inputParams.action,
                    HandlerFactory.createHandler(handle, logger))
        }
    }
}

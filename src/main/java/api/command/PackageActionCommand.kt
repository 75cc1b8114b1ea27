/*
 * Calls the service's performAction with a package name, action type and options for one queued
 * step, handing the reply to a handler built from the owning queue and callback.
 */
package api.command

import app.response.HandlerFactory
import app.response.SendMessageCommand
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

internal class PackageActionCommand(
        service: IgniteServiceApi?,
        logger: LoggerEndpoint?,
        client: IgniteClient?,
        params: PackageActionParams
): ApiCommand(params, service, logger, client) {
    override fun execute(listener: CommandQueue) {
        val inputParams = params as PackageActionParams
        service?.let {
            val handle = SendMessageCommand(listener, inputParams.callback, inputParams.shouldHandleExpiration)
            // Unlike the other service-calling commands here, no client token is added, so the
            // options go to the service as given. A null service sends nothing.
            it.performAction(inputParams.packageName, inputParams.actionType, inputParams.options,
                    HandlerFactory.createHandler(handle, logger))
        }
    }
}

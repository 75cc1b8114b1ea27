/*
 * Handles one app-details request. It adds the SDK version to the metadata, parses the JSON into
 * an Application and validates it, then turns it back into JSON. It then queues a data command, a
 * re-authentication request with a JSON error handler, and a second data command, and starts the
 * queue.
 */
package app.details

import api.command.CommandQueue
import api.command.DataCommand
import api.command.DataParams
import api.command.ReAuthenticateRequest
import api.command.TargetCallbackParams
import app.install2.JsonErrorResponseHandler
import app.install2.IgniteServiceBase.Companion.withSdkVersion

/**
 * Runs one app-details request when invoked as a plain function. isConnected is only passed on to
 * metadata validation.
 */
class ApplicationDetailsTask(val connection: AppDetailsConnection, val params : Params, val isConnected: Boolean) : Function0<Unit> {
    override operator fun invoke()
    {
        getApplicationDetails()
    }
    fun getApplicationDetails()
    {
        connection.logger?.info("[Ignite Svc Cxn API] getApplicationDetails("+params.data+", "+params.callback+")")
        val metadata = withSdkVersion(params.metadata)
        val details = connection.requestDataHelper.parseApplication(params.data, metadata, params.context)
        if(!connection.validateDetails(details, params.data, metadata, isConnected, params.callback)) return
        // validateDetails returns false for a null application, so this assertion is reached only
        // after a non-null parse.
        val detailsStr = connection.requestDataHelper.applicationToJson(details!!)
        // The queue is built fresh on each call, and its commands are added in the order shown.
        // The second DataCommand takes its DataParams in another argument order, ending with
        // false.
        CommandQueue()
            .enqueue(DataCommand(connection.connection, connection.logger, connection.service, DataParams(detailsStr, metadata, params.action, params.callback)))
            .enqueue(ReAuthenticateRequest(connection.service, TargetCallbackParams(JsonErrorResponseHandler(params.callback))))
            .enqueue(DataCommand(connection.connection, connection.logger, connection.service, DataParams(detailsStr, params.callback, metadata, params.action, false)))
            .start()
    }
}

/*
 * Base for queued service calls, holding the params and the references a queue clears once it is
 * done with a command.
 */
package api.command

import android.os.Bundle
import app.service.IgniteServiceApi
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

abstract class ApiCommand(
        val params: ApiParams,
        var service: IgniteServiceApi? = null,
        var logger: LoggerEndpoint? = null,
        var client: IgniteClient? = null
) {
    /**
     * Writes the session token into the given Bundle itself and returns that same Bundle; with no
     * client or session, null is stored under clientToken.
     */
    fun addClientToken(metadata: Bundle): Bundle {
        metadata.putString("clientToken", client?.session?.token)
        return metadata
    }

    internal abstract fun execute(listener: CommandQueue)

}

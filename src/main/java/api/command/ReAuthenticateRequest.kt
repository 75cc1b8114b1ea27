/*
 * Re-authenticates an already authenticated Ignite connection with the client's stored secret, and
 * reports the result through a handler that pairs the command queue listener with the params'
 * target callback.
 */
package api.command

import app.response.AdAdapter
import app.response.HandlerFactory
import app.response.SendCallbackCommand
import app.install2.CommandRunner
import ignite.connection.AuthorizeAction
import ignite.connection.CallbackSetter
import ignite.connection.IgniteClient

class ReAuthenticateRequest(client: IgniteClient?, params: TargetCallbackParams): ApiCommand(params = params, client = client) {
    override fun execute(listener: CommandQueue) {
        // The constructor only accepts TargetCallbackParams, so this cast matches the params
        // passed in.
        val params = params as TargetCallbackParams
        // With no client nothing runs and the listener is never called back.
        client?.let { client ->
            val callback = HandlerFactory.createHandler(SendCallbackCommand(listener, params.targetCallback), null)

            // re-authentication is only possible on an already authenticated connection
            if (!client.hasSession()) {
                // Without a session the request stops after this log line, and the handler created
                // above is never run.
                client.logger?.log("[Ignite Svc Cxn API] try to call reAuthenticate before authentication", 1)
            } else {
                // Only AdAdapter handlers get a session listener bound to this client; any other
                // handler goes to AuthorizeAction unchanged.
                if (callback is AdAdapter) {
                    callback.setSessionListener(CallbackSetter(client))
                }
                // The authorization reuses the client's stored clientSecret, so no new credentials
                // are needed for re-authentication.
                val command = AuthorizeAction(client, client.clientSecret, callback)
                CommandRunner.runCommand(
                    fallback = Unit,
                    logger = client.logger,
                    command = command
                )
            }
        }
    }
}

/*
 * Passes a disconnect message, which may be null, to every callback registered on the connection.
 */
package app.forceclose.host

class DisconnectMessageBroadcast(
    val connection: ServiceClient,
    val message: String?,
) : () -> Unit {
    override fun invoke() {
        connection.callbacks.forEach {
            it.onDisconnected(message)
        }
    }
}

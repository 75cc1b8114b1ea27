/*
 * Reports a disconnect with a fixed failure text to every callback registered on the connection.
 */
package app.forceclose.host

class DisconnectAllListeners(
    val connection: ServiceClient,
) : () -> Unit {
    override fun invoke() {
        connection.callbacks.forEach {
            it.onDisconnected("Connection failed to unknown reason.")
        }
    }
}

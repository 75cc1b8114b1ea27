/*
 * Tells every callback registered on the connection that it is now connected.
 */
package app.forceclose.host

class ConnectedBroadcast(
    val connection: ServiceClient,
) : () -> Unit {
    override fun invoke() {
        connection.callbacks.forEach {
            it.onConnected()
        }
    }
}

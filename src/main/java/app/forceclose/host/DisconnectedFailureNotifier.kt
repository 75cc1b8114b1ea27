/*
 * Reports a disconnect with the fixed failure text to a single callback when invoked.
 */
package app.forceclose.host

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback

class DisconnectedFailureNotifier(
    val callback: IConnectionCallback,
) : () -> Unit {
    override fun invoke() {
        callback.onDisconnected("Connection failed to unknown reason.")
    }
}

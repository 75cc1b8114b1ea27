/*
 * A deferred task that reports a successful connection to one callback when invoked.
 */
package app.forceclose.host

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback

class ConnectedCallbackNotifier(
    val callback: IConnectionCallback,
) : () -> Unit {
    override fun invoke() {
        callback.onConnected()
    }
}

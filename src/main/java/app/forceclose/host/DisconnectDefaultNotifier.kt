/*
 * Reports a disconnect to one optional callback and skips it when it is null.
 */
package app.forceclose.host

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback

class DisconnectDefaultNotifier(
    val callback: IConnectionCallback?,
) : () -> Unit {
    override fun invoke() {
        callback?.onDisconnected()
    }
}

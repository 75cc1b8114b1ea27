/*
 * Turns an Error into a disconnect notice by posting a broadcast of its message to the main
 * thread.
 */
package app.forceclose.host

import com.welsavel.ignite.cl.aidl.client.models.error.Error
import json.MainThread

class ErrorDisconnectTask(
    val connection: ServiceClient,
    val error: Error,
) : () -> Unit {
    override fun invoke() {
        val message = error.message
        MainThread.postToMainThread(DisconnectMessageBroadcast(connection, message))
    }
}

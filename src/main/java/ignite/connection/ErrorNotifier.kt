/*
 * Reports an error by posting an ErrorDisconnectTask for the connection callback to the main
 * thread. If that callback has been collected, nothing happens.
 */
package ignite.connection

import app.forceclose.host.ErrorDisconnectTask
import app.forceclose.host.ServiceClient
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import json.MainThread

internal class ErrorNotifier(private val client: IgniteClient) : (Error) -> Unit {
    override fun invoke(error: Error) {
        client.getConnectionCallback().get()?.let {
            MainThread.postToMainThread(ErrorDisconnectTask(it as ServiceClient, error))
        }
    }
}

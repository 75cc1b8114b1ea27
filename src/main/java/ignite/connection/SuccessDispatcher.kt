/*
 * On the main thread, resolves the weakly held connection callback and casts it to ServiceClient.
 * If it is still alive, a connected broadcast is posted and an analytics event is sent with that
 * client's context.
 */
package ignite.connection

import app.analytics.AnalyticsBroadcaster
import app.forceclose.host.ConnectedBroadcast
import app.forceclose.host.ServiceClient
import json.MainThread

internal class SuccessDispatcher(private val client: IgniteClient) : () -> Unit {
    override fun invoke() {
        MainThread.postToMainThread {
            client.getConnectionCallback().get()?.let {
                val serviceClient = it as ServiceClient
                MainThread.postToMainThread(ConnectedBroadcast(serviceClient))
                AnalyticsBroadcaster.sendEvent(serviceClient.context, 110000, null)
            }
        }
    }
}

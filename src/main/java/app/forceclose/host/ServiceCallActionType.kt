package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Deferred sendEvent call. bundle is passed on as is, without the host package name.
 */
class ServiceCallActionType(
    val bundle: Bundle?,
    val callback: IgniteServiceCallback?,
    val client: RemoteServiceClient,
    val serviceName: String?,
    val actionType: String,
) : () -> Unit {
    override fun invoke() {
        client.binder.sendEvent(serviceName, actionType, bundle, callback)
    }
}

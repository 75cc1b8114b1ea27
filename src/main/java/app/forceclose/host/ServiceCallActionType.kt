package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Deferred performAction call. bundle is passed on as is, without the host package name.
 */
class ServiceCallActionType(
    val bundle: Bundle?,
    val callback: IgniteServiceCallback?,
    val client: RemoteServiceClient,
    val packageName: String?,
    val actionType: String,
) : () -> Unit {
    override fun invoke() {
        client.binder.performAction(packageName, actionType, bundle, callback)
    }
}

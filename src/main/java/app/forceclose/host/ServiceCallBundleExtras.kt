package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Deferred execute call. bundle gets the host package name unless it is null; extras is passed on
 * unchanged.
 */
class ServiceCallBundleExtras(
    val bundle: Bundle?,
    val client: RemoteServiceClient,
    val serviceName: String?,
    val extras: Bundle?,
    val callback: IgniteServiceCallback?,
) : () -> Unit {
    override fun invoke() {
        bundle?.putString("hostContextPackageName", ServiceClient.hostPackage)
        client.binder.execute(serviceName, bundle, extras, callback)
    }
}

package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Deferred install call. bundle gets the host package name unless it is null; extras is passed on
 * unchanged.
 */
class ServiceCallBundleExtras(
    val bundle: Bundle?,
    val client: RemoteServiceClient,
    val request: String?,
    val extras: Bundle?,
    val callback: IgniteServiceCallback?,
) : () -> Unit {
    override fun invoke() {
        bundle?.putString("hostContextPackageName", ServiceClient.hostPackage)
        client.binder.install(request, bundle, extras, callback)
    }
}

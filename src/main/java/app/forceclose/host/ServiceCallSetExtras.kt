package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Deferred getProperty call. The host package name is added to bundle first, unless bundle is
 * null.
 */
class ServiceCallSetExtras(
    val bundle: Bundle?,
    val client: RemoteServiceClient,
    val name: String?,
    val extras: Bundle?,
    val callback: IgniteServiceCallback?,
) : () -> Unit {
    override fun invoke() {
        bundle?.putString("hostContextPackageName", ServiceClient.hostPackage)
        client.binder.getProperty(name, bundle, extras, callback)
    }
}

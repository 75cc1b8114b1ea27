package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Deferred getTaskInfo call. The host package name is added to bundle first, unless bundle is null.
 */
class ServiceCallBundle(
    val bundle: Bundle?,
    val client: RemoteServiceClient,
    val taskId: String?,
    val callback: IgniteServiceCallback?,
) : () -> Unit {
    override fun invoke() {
        bundle?.putString("hostContextPackageName", ServiceClient.hostPackage)
        client.binder.getTaskInfo(taskId, bundle, callback)
    }
}

package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Defers a cancelTask call. The binder is read from api only when invoke runs.
 */
class HostEventCallLambda(
    private val extras: Bundle?,
    private val api: RemoteServiceClient,
    private val taskId: String,
    private val callback: IgniteServiceCallback
) : () -> Unit {
    override fun invoke() {
        // This adds the host package name to the caller's bundle. Null extras are passed on
        // unchanged.
        extras?.putString("hostContextPackageName", ServiceClient.hostPackage)
        api.binder.cancelTask(taskId, extras, callback)
    }
}

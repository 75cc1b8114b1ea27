package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Defers a getApplicationDetails call. Extras carry the host package, and payload is passed on as
 * given.
 */
class HostPayloadCallLambda(
    private val extras: Bundle?,
    private val api: RemoteServiceClient,
    private val request: String,
    private val payload: Bundle?,
    private val callback: IgniteServiceCallback
) : () -> Unit {
    override fun invoke() {
        // This mutates the caller's extras bundle. When extras is null, no host package name is
        // sent.
        extras?.putString("hostContextPackageName", ServiceClient.hostPackage)
        api.binder.getApplicationDetails(request, extras,payload, callback)
    }
}

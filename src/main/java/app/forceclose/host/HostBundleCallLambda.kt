package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Defers a reportEvent call. The binder is read from api only when invoke runs.
 */
class HostBundleCallLambda(
    private val extras: Bundle?,
    private val callback: IgniteServiceCallback,
    private val api: RemoteServiceClient,
    private val serviceName: String,
    private val eventId: String
) : () -> Unit {
    override fun invoke() {
        // This writes into the caller's bundle. A null extras bundle goes out without the host
        // package name.
        extras?.putString("hostContextPackageName", ServiceClient.hostPackage)
        api.binder.reportEvent(serviceName, eventId, extras, callback)
    }
}

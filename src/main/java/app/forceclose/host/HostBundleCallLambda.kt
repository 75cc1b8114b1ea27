package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Defers an authorize call. The binder is read from api only when invoke runs.
 */
class HostBundleCallLambda(
    private val extras: Bundle?,
    private val callback: IgniteServiceCallback,
    private val api: RemoteServiceClient,
    private val clientId: String,
    private val apiKey: String
) : () -> Unit {
    override fun invoke() {
        // This writes into the caller's bundle. A null extras bundle goes out without the host
        // package name.
        extras?.putString("hostContextPackageName", ServiceClient.hostPackage)
        api.binder.authorize(clientId, apiKey, extras, callback)
    }
}

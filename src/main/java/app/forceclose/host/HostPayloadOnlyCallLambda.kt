package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Like [HostPayloadCallLambda], but without a request string; hands the extras and the
 * payload bundle to the binder's getApplications call.
 */
class HostPayloadOnlyCallLambda(
    private val extras: Bundle?,
    private val api: RemoteServiceClient,
    private val payload: Bundle?,
    private val callback: IgniteServiceCallback
) : () -> Unit {
    /**
     * The binder is looked up from api only when invoked, not when the lambda is created.
     */
    override fun invoke() {
        // The host package name is written into the caller's extras. A null bundle is passed
        // through without it.
        extras?.putString("hostContextPackageName", ServiceClient.hostPackage)
        api.binder.getApplications(extras, payload, callback)
    }
}

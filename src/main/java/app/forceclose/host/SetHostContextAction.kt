package app.forceclose.host

import android.os.Bundle
import app.service.IgniteServiceCallback

/**
 * Function0 so the host-context setup can be passed around and run later as a plain callback.
 */
class SetHostContextAction(
    private val extras: Bundle?,
    private val api: RemoteServiceClient,
    private val contextExtras: Bundle?,
    private val callback: IgniteServiceCallback
) :
    Function0<Unit> {
    override fun invoke() {
        // Put the host package in first so getInventory receives it; with null extras nothing is
        // added and null is passed on.
        extras?.putString("hostContextPackageName", ServiceClient.hostPackage)

        api.binder.getInventory(extras, contextExtras, callback)
    }
}

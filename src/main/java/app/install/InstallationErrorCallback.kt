/*
 * Invoking it passes the stored error to the relay's callback, read at call time, if it is
 * non-null.
 */
package app.install

import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

class InstallationErrorCallback(
    private val callbackHolder: InstallErrorRelay,
    private val error: InstallationError
) : () -> Unit {
    override fun invoke() {
        callbackHolder.callback?.onError(error)
    }
}

/*
 * When invoked, reports its stored InstallationError to the handler's callback, if one is set.
 */
package app.install

import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

internal class ErrorCallback(
    private val consumer: InstallResponseHandler,
    private val error: InstallationError,
) : () -> Unit {
    override fun invoke() {
        consumer.callback?.onError(error)
    }
}

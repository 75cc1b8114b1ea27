/*
 * Wraps delivery of a finished response to the client callback as a no-argument function.
 */
package app.response

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Response

internal class SuccessAction(
    private val callback: IResponseCallback?,
    private val response: Response
) : () -> Unit {
    override fun invoke() {
        // A null callback makes this a no-op.
        callback?.onSuccess(response)
    }
}

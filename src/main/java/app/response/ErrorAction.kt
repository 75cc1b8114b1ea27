/*
 * Sends an error to the client callback by posting an ErrorCallbackAction to the main thread. When
 * there is no callback, nothing is posted.
 */
package app.response

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import json.MainThread

internal class ErrorAction(
    private val callback: IResponseCallback?,
    handler: ResponseHandler,
    private val error: com.welsavel.ignite.cl.aidl.client.models.error.Error
) : () -> Unit {
    override fun invoke() {
        callback?.let {
            MainThread.runOnMainThread(
                ErrorCallbackAction(
                    callback,
                    error
                )
            )
        }
    }
}

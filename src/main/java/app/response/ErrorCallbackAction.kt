/*
 * A deferred action that passes one fixed Error to the callback's onError, so the call can be
 * queued and run later.
 */
package app.response

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error

internal class ErrorCallbackAction(private val callback: IResponseCallback,
                                   private val error: Error) : () -> Unit {
  override fun invoke() = callback.onError(error)
}

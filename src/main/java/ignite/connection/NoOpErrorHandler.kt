/*
 * Error handler that ignores the error, for callers needing none.
 */
package ignite.connection

import com.welsavel.ignite.cl.aidl.client.models.error.Error

internal object NoOpErrorHandler : (Error) -> Unit {
    override fun invoke(error: Error) { }
}

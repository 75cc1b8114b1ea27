/*
 * Wraps delivery of started task info to the client callback as a no-argument function, so it can
 * be run later.
 */
package app.response

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo

internal class StartedAction(
    private val callback: IResponseCallback?,
    private val info: TaskInfo
) : () -> Unit {
    /**
     * A null callback makes this a no-op.
     */
    override fun invoke() {
        callback?.onStart(info)
    }
}

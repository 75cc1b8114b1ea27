/*
 * Inputs of a getTaskInfo call: task id, optional callback and metadata, with no action Bundle and
 * expiration handling on by default.
 */
package api.command

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class TaskCallbackParams(
        val taskId: String,
        val callback: IResponseCallback?,
        val metadata: Bundle,
        val shouldHandleExpiration: Boolean = true
): ApiParams() {
    /**
     * The metadata shows clientToken after execution.
     */
    override fun toString(): String =
            "Params(taskId=$taskId, callback=$callback, metadata=$metadata, " +
                    "shouldHandleExpiration=$shouldHandleExpiration)"
}

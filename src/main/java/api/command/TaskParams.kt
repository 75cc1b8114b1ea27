/*
 * Inputs of a cancelTask call: task id, metadata and an expiration flag that is on by default,
 * with no callback.
 */
package api.command

import android.os.Bundle

internal data class TaskParams(
        val taskId: String,
        val metadata: Bundle,
        val shouldHandleExpiration: Boolean = true
): ApiParams() {
    override fun toString(): String =
            "Params(taskId=$taskId, metadata=$metadata, shouldHandleExpiration=$shouldHandleExpiration)"
}

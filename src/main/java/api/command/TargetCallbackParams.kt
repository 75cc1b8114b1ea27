/*
 * Holds the optional error callback for target-callback commands and compares instances by that
 * callback alone.
 */
package api.command

import app.install2.ErrorCallback

class TargetCallbackParams(val targetCallback: ErrorCallback? = null) : ApiParams() {
    /**
     * Two instances are equal only when their callbacks are equal, and two null callbacks count as
     * equal; hashCode agrees by using 0 for null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TargetCallbackParams) return false
        
        if (targetCallback != other.targetCallback) return false
        return true
    }

    override fun hashCode(): Int {
        return targetCallback?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Params(targetCallback=$targetCallback)"
    }
}

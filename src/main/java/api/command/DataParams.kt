/*
 * Inputs of a getApplicationDetails call, with expiration handling on unless it is set otherwise.
 */
package api.command

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class DataParams(
        val data: String,
        val callback: IResponseCallback?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean = true
): ApiParams() {
    /**
     * Overload that takes the callback last and delegates to the primary constructor, so
     * expiration handling stays true.
     */
    constructor(data: String, metadata: Bundle, action: Bundle, callback: IResponseCallback?) :
            this(data, callback, metadata, action)

    /**
     * The metadata shows clientToken after execution, because the command writes into this Bundle.
     */
    override fun toString(): String =
            "Params(data=$data, callback=$callback, metadata=$metadata, action=$action, " +
                    "shouldHandleExpiration=$shouldHandleExpiration)"
}

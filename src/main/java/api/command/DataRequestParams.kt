/*
 * Inputs of a getProperty call, with the same fields and default as DataParams.
 */
package api.command

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class DataRequestParams(
        val data: String,
        val callback: IResponseCallback?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean = true
): ApiParams(){
    /**
     * Callback-last overload that delegates to the primary constructor, leaving expiration
     * handling at its default of true.
     */
    constructor(data: String, metadata: Bundle, action: Bundle, callback: IResponseCallback?) :
            this(data, callback, metadata, action)

    /**
     * After execution the metadata shown includes clientToken, since the command writes into this
     * Bundle.
     */
    override fun toString(): String =
            "Params(data=$data, callback=$callback, metadata=$metadata, action=$action, " +
                    "shouldHandleExpiration=$shouldHandleExpiration)"
}

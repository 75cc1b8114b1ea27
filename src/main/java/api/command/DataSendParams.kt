/*
 * Inputs of an install call; unlike the other params, expiration handling has no default and must
 * always be passed.
 */
package api.command

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class DataSendParams(
        val data: String,
        val callback: IResponseCallback?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean
): ApiParams() {
    /**
     * The metadata printed includes clientToken once the command has run.
     */
    override fun toString(): String =
            "Params(data=$data, callback=$callback, metadata=$metadata, action=$action, " +
                    "shouldHandleExpiration=$shouldHandleExpiration)"
}

/*
 * Inputs of a getApplications call, with the same fields as ActionParams and expiration handling
 * on by default.
 */
package api.command

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class CallbackParams(
        val callback: IResponseCallback?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean = true
): ApiParams() {
    /**
     * After execution the metadata printed here includes clientToken, as the Bundle is changed in
     * place.
     */
    override fun toString(): String =
            "Params(callback=$callback, metadata=$metadata, action=$action, " +
                    "shouldHandleExpiration=$shouldHandleExpiration)"
}

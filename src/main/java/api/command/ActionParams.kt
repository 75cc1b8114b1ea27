/*
 * Holds the inputs of a getInventory call; expiration handling is on unless it is set otherwise.
 */
package api.command

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class ActionParams(
        val callback: IResponseCallback?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean = true
): ApiParams() {
    /**
     * Text is labelled Params, and once the command has run the metadata shown includes
     * clientToken, because that Bundle is changed in place.
     */
    override fun toString(): String =
            "Params(callback=$callback, metadata=$metadata, action=$action, " +
                    "shouldHandleExpiration=$shouldHandleExpiration)"
}

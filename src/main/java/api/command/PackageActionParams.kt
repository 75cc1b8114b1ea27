/*
 * Inputs of a performAction call: package name, action type, options Bundle and an optional
 * callback, with expiration handling on by default.
 */
package api.command

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class PackageActionParams(
        val packageName: String,
        val actionType: String,
        val callback: IResponseCallback?,
        val options: Bundle,
        val shouldHandleExpiration: Boolean = true
): ApiParams(){
    /**
     * Callback-last overload that passes true explicitly, matching the primary constructor's
     * default.
     */
    constructor(packageName: String, actionType: String, options: Bundle, callback: IResponseCallback?) :
            this(packageName, actionType, callback, options, true)

    override fun toString(): String =
            "Params(packageName=$packageName, actionType=$actionType, callback=$callback, options=$options, " +
                    "shouldHandleExpiration=$shouldHandleExpiration)"
}

/*
 * Holds one app-details request's inputs: the JSON data, an optional callback, the metadata and
 * action bundles, and an optional context.
 */
package app.details

import android.content.Context
import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

data class Params(
    val data: String,
    val callback: IResponseCallback?,
    val metadata: Bundle,
    val action: Bundle,
    val context: Context?
)

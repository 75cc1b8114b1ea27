/*
 * Bundles the per-call inputs that InstallController's install methods pass to parsing and command
 * queuing.
 */
package app.install

import android.content.Context
import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

data class InstallParams(
    val callback: IResponseCallback?,
    val metadata: Bundle,
    val action: Bundle,
    val context: Context?,
    val data: List<String>,
)

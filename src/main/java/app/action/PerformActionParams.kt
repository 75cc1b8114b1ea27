package app.action

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class PerformActionParams(
    val packageName: String,
    val actionType: String,
    val metadata: Bundle,
    val callback: IResponseCallback?,
)

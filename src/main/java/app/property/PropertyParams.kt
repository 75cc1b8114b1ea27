package app.property

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class PropertyParams(
    val data: String,
    val metadata: Bundle,
    val action: Bundle,
    val callback: IResponseCallback?,
)

package app.inventory

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class InventoryParams(
    val callback: IResponseCallback?,
    val metadata: Bundle,
    val action: Bundle,
)

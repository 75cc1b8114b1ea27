package app.applist

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class AppListParams(
    val callback: IResponseCallback?,
    val metadata: Bundle,
    val action: Bundle,
)

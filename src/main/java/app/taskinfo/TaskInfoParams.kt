package app.taskinfo

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback

internal data class TaskInfoParams(
    val taskId: String,
    val callback: IResponseCallback?,
    val metadata: Bundle,
)

package app.task

import android.os.Bundle

internal data class TaskCancelParams(
    val taskId: String,
    val metadata: Bundle,
)

package com.welsavel.ignite.cl

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error

/** Records what a request reports, in order. */
class RecordingCallback : IResponseCallback {
    val events = mutableListOf<Any>()
    val successes get() = events.filterIsInstance<Response>()
    val errors get() = events.filterIsInstance<Error>()

    override fun onSuccess(response: Response) { events += response }
    override fun onError(error: Error) { events += error }
    override fun onProgress(progress: Progress) { events += progress }
    override fun onStart(taskInfo: TaskInfo) { events += "start ${taskInfo.taskId}" }
    override fun onScheduled(taskInfo: TaskInfo) { events += "scheduled ${taskInfo.taskId}" }
}

package com.welsavel.ignite.cl.aidl.client.callbacks

import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error

/**
 * Result of one request to the Ignite service: the task is scheduled, started, makes progress,
 * then ends with onSuccess or onError. Each request's reply and error have their own subtypes.
 */
interface IResponseCallback {
    fun onSuccess(response: Response)

    fun onError(error: Error)

    fun onProgress(progress: Progress)

    fun onStart(taskInfo: TaskInfo)

    fun onScheduled(taskInfo: TaskInfo)
}

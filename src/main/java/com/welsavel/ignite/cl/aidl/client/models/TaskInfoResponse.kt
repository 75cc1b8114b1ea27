package com.welsavel.ignite.cl.aidl.client.models

class TaskInfoResponse(
    val taskInfo: TaskInfo,
    val taskId: String,
    val partnerMetadata: String?,
) : Response()

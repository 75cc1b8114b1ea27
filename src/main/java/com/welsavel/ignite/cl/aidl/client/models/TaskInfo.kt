package com.welsavel.ignite.cl.aidl.client.models

/**
 * A task that the service has scheduled or started for a request.
 */
class TaskInfo(
    val taskId: String,
    val application: Application? = null,
    val partnerMetadata: String? = null,
)

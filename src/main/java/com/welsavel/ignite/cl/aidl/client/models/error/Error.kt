package com.welsavel.ignite.cl.aidl.client.models.error

/**
 * A failed request: the service's error code and message, with the task it belongs to.
 */
open class Error(
    val code: Int,
    val message: String?,
    var taskId: String? = null,
    val partnerMetadata: String? = null,
)

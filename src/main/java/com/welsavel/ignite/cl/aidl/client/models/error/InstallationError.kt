package com.welsavel.ignite.cl.aidl.client.models.error

import com.welsavel.ignite.cl.aidl.client.models.Application

/**
 * A failed install, with the application it concerns when that is known.
 */
class InstallationError(
    code: Int,
    message: String?,
    taskId: String? = null,
    partnerMetadata: String? = null,
    var application: Application? = null,
    val errorData: ErrorData? = null,
) : Error(code, message, taskId, partnerMetadata) {
    /**
     * The request input that could not be used.
     */
    class ErrorData(val data: String?)
}

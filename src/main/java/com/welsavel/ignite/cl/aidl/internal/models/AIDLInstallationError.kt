package com.welsavel.ignite.cl.aidl.internal.models

import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

/**
 * An install error as the service sends it: one error for all the applications of the request.
 */
class AIDLInstallationError(
    code: Int,
    message: String?,
    taskId: String? = null,
    partnerMetadata: String? = null,
    val applicationsList: List<Application>? = null,
) : Error(code, message, taskId, partnerMetadata) {
    fun toInstallationError(): InstallationError =
        InstallationError(code, message, taskId, partnerMetadata)
}

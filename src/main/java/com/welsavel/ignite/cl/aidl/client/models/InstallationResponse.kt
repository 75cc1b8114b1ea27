package com.welsavel.ignite.cl.aidl.client.models

class InstallationResponse(
    val taskId: String,
    val application: Application,
    val partnerMetadata: String?,
) : Response()

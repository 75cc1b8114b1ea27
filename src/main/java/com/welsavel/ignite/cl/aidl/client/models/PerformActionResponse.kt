package com.welsavel.ignite.cl.aidl.client.models

class PerformActionResponse(
    val taskId: String,
    val application: Application,
    val partnerMetadata: String?,
) : Response()

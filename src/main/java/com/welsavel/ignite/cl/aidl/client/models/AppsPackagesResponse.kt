package com.welsavel.ignite.cl.aidl.client.models

/**
 * The package names of the apps the service can install.
 */
class AppsPackagesResponse(
    val packages: List<String?>,
    val taskId: String,
    val partnerMetadata: String?,
) : Response()

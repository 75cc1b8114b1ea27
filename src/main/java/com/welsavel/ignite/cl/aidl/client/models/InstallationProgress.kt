package com.welsavel.ignite.cl.aidl.client.models

/**
 * Progress of an install: value is the percentage of the current action (the phase the install is
 * in).
 */
class InstallationProgress(
    val taskId: String,
    val value: Double,
    val action: Int,
    val partnerMetadata: String?,
    val application: Application,
) : Progress()

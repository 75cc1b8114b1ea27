package com.welsavel.ignite.cl.aidl.client.models

/**
 * An install progress report as the service sends it.
 */
class InstallationProgressData(
    val progress: ProgressValue,
    val application: Application,
) {
    class ProgressValue(val value: Double, val action: Int)
}

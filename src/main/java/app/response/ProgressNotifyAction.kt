/*
 * Combines the task data with one progress entry into an InstallationProgress. It passes that to
 * the install handler's onProgress, and does nothing when that callback is null.
 */
package app.response

import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgressData
import com.welsavel.ignite.cl.aidl.internal.models.Data

internal class ProgressNotifyAction(private val owner: InstallResponseHandler,
                                    private val data: Data,
                                    private val progressData: InstallationProgressData) : () -> Unit {
  override fun invoke() {
    // data.taskId must be set by the time this runs, or the non-null assertion throws
    // NullPointerException.
    owner.responseCallback?.onProgress(InstallationProgress(
        taskId = data.taskId!!,
        value = progressData.progress.value,
        action = progressData.progress.action,
        partnerMetadata = data.partnerMetadata,
        application = progressData.application
    ))
  }

}

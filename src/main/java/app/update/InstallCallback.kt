package app.update

import android.util.Log
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService
import json.SdkPreferences

/**
 * The result of the self-update install. While it runs, the job does not start another one; on
 * success the update is marked as done by the service, which AppUpdaterJobReceiver reads once the
 * new version is in place.
 */
class InstallCallback(private val service: AppUpdaterJobService) : IResponseCallback {
    override fun onScheduled(taskInfo: TaskInfo) {
        AppUpdateJobScheduler.setUpdateInProgress(service.applicationContext, true)
    }

    override fun onStart(taskInfo: TaskInfo) {
        AppUpdateJobScheduler.setUpdateInProgress(service.applicationContext, true)
    }

    override fun onProgress(progress: Progress) {}

    override fun onSuccess(response: Response) {
        Log.d(TAG, "Host App Update Installed Using SL API.")
        SdkPreferences(service.applicationContext).isUpdatedUsingSl = true
    }

    override fun onError(error: Error) {
        Log.d(TAG, "Host App Update Failed: ${error.code} - ${error.message}")
        AppUpdateJobScheduler.setUpdateInProgress(service.applicationContext, false)
        AppUpdateJobScheduler.broadcast(service.applicationContext, IgniteServiceSdk.ACTION_APP_UPDATE_FAILED)
    }

    private companion object {
        const val TAG = "[AppUpdaterJobService]"
    }
}

package app.update

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.PersistableBundle
import android.util.Log
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService

/**
 * Schedules the self-update job (AppUpdaterJobService) and tells the host app what happened
 * through the IgniteServiceSdk.ACTION_APP_UPDATE_* broadcasts.
 */
object AppUpdateJobScheduler {
    private const val TAG = "[AppUpdateJobScheduler]"
    const val JOB_ID = 4130
    private const val INTERVAL_MS = 24 * 60 * 60 * 1000L
    private const val KEY_UPDATE_IN_PROGRESS = "KEY_UPDATE_IN_PROGRESS"

    /**
     * Runs the job once a day on an unmetered network, with the client credentials it connects
     * with; an earlier job of the same id is replaced.
     */
    fun scheduleJob(context: Context, clientId: String, clientSecret: String) {
        val extras = PersistableBundle().apply {
            putString("KEY_APP_CLIENT_ID", clientId)
            putString("KEY_APP_CLIENT_SECRET", clientSecret)
        }
        val job = JobInfo.Builder(JOB_ID, ComponentName(context, AppUpdaterJobService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
            .setPeriodic(INTERVAL_MS)
            .setExtras(extras)
            .build()
        val result = jobScheduler(context).schedule(job)
        Log.d(TAG, "App update job scheduled: ${result == JobScheduler.RESULT_SUCCESS}")
        if (result == JobScheduler.RESULT_SUCCESS) {
            broadcast(context, IgniteServiceSdk.ACTION_APP_UPDATE_JOB_SCHEDULED)
        }
    }

    fun cancelJob(context: Context) {
        jobScheduler(context).cancel(JOB_ID)
        Log.d(TAG, "App update job cancelled")
        broadcast(context, IgniteServiceSdk.ACTION_APP_UPDATE_JOB_CANCELLED)
    }

    /**
     * The app has just been replaced by the update the job installed: the update is done.
     */
    fun scheduleAppUpdate(context: Context) {
        setUpdateInProgress(context, false)
        broadcast(context, IgniteServiceSdk.ACTION_APP_UPDATE_SUCCESS)
    }

    fun isUpdateInProgress(context: Context): Boolean =
        preferences(context).getBoolean(KEY_UPDATE_IN_PROGRESS, false)

    internal fun setUpdateInProgress(context: Context, inProgress: Boolean) {
        preferences(context).edit().putBoolean(KEY_UPDATE_IN_PROGRESS, inProgress).apply()
    }

    internal fun broadcast(context: Context, action: String) {
        context.sendBroadcast(Intent(action).setPackage(context.packageName))
    }

    private fun jobScheduler(context: Context) =
        context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    private fun preferences(context: Context) =
        context.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)
}

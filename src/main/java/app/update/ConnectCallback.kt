package app.update

import android.app.job.JobParameters
import android.util.Log
import app.analytics.AnalyticsBroadcaster
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService

/**
 * The self-update job's connection to the service: once connected the update check and install
 * start; without a connection the job ends.
 */
class ConnectCallback(
    private val service: AppUpdaterJobService,
    private val jobParameters: JobParameters?,
) : IConnectionCallback {
    override fun onConnected() {
        Log.d(TAG, "SL API Connected")
        AnalyticsBroadcaster.sendEvent(service.applicationContext, 110009, null)
        service.startInstallThread(jobParameters)
    }

    override fun onDisconnected(reason: String?) {
        Log.d(TAG, "SL API Not Connected: $reason")
        service.jobFinished(jobParameters, false)
    }

    private companion object {
        const val TAG = "[AppUpdaterJobService]"
    }
}

/*
 * Schedules or cancels one background retry of tracking sync through WorkManager, both under one
 * unique work name. The request runs only while connected, waits 5 seconds first, and retries with
 * exponential backoff starting at 10 seconds. cancelSync removes whatever that name has queued.
 */
package app.tracking

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.net2.Logger2
import `in`.mellavo.admon.util.tracking.TrackingSyncWorker
import java.util.concurrent.TimeUnit

object WorkManagerHelper {
    fun scheduleSync(context: Context) {
        Logger2.d("Util:", "Tracking: WorkManagerHelper: Scheduling DNS fallback sync")

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val syncRequest = OneTimeWorkRequestBuilder<TrackingSyncWorker>()
            .setConstraints(constraints)
            .setInitialDelay(5, TimeUnit.SECONDS)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                10,
                TimeUnit.SECONDS
            )
            .build()

        // REPLACE drops any pending request under this name, so repeated scheduling keeps at most
        // one queued retry.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "tracking_dns_retry",
            ExistingWorkPolicy.REPLACE,
            syncRequest
        )
    }

    fun cancelSync(context: Context) {
        Logger2.d("Util:", "Tracking: WorkManagerHelper: Cancelling pending sync")
        WorkManager.getInstance(context).cancelUniqueWork("tracking_dns_retry")
    }
}

// Stand-in for AndroidX WorkManager (androidx.work:work-runtime-ktx, an AAR on Google's repository, not Central): runs unique one-time work on a background thread, after its delay, once the network is up, retrying with backoff.
package androidx.work

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Work is kept in this process only. A retry waits backoffDelay (doubled per attempt when
 * EXPONENTIAL, at most 5 hours); unmet network constraints are checked again after the same wait.
 */
class WorkManager private constructor(private val context: Context) {
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "WorkManager").apply { isDaemon = true }
    }
    private val uniqueWork = HashMap<String, ScheduledFuture<*>>()

    fun enqueueUniqueWork(uniqueWorkName: String, existingWorkPolicy: ExistingWorkPolicy, work: OneTimeWorkRequest) {
        synchronized(uniqueWork) {
            val existing = uniqueWork[uniqueWorkName]
            if (existing != null && !existing.isDone) {
                if (existingWorkPolicy == ExistingWorkPolicy.KEEP) return
                existing.cancel(false)
            }
            schedule(uniqueWorkName, work, 0, work.initialDelayMillis)
        }
    }

    fun cancelUniqueWork(uniqueWorkName: String) {
        synchronized(uniqueWork) {
            uniqueWork.remove(uniqueWorkName)?.cancel(false)
        }
    }

    private fun schedule(name: String, work: OneTimeWorkRequest, attempt: Int, delayMillis: Long) {
        uniqueWork[name] = executor.schedule({ run(name, work, attempt) }, delayMillis, TimeUnit.MILLISECONDS)
    }

    private fun run(name: String, work: OneTimeWorkRequest, attempt: Int) {
        if (!constraintsMet(work.constraints)) {
            synchronized(uniqueWork) { schedule(name, work, attempt, backoff(work, attempt)) }
            return
        }
        val result = try {
            val worker = work.workerClass
                .getConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(context, WorkerParameters(work.id, attempt))
            worker.startWork()
        } catch (e: Exception) {
            Log.e("WorkManager", "Work ${work.workerClass.name} failed", e)
            ListenableWorker.Result.failure()
        }
        synchronized(uniqueWork) {
            if (result is ListenableWorker.Result.Retry) {
                schedule(name, work, attempt + 1, backoff(work, attempt))
            } else {
                uniqueWork.remove(name)
            }
        }
    }

    private fun backoff(work: OneTimeWorkRequest, attempt: Int): Long {
        val delay = if (work.backoffPolicy == BackoffPolicy.EXPONENTIAL) {
            work.backoffDelayMillis shl attempt.coerceAtMost(20)
        } else {
            work.backoffDelayMillis * (attempt + 1)
        }
        return delay.coerceAtMost(MAX_BACKOFF_MILLIS)
    }

    private fun constraintsMet(constraints: Constraints): Boolean {
        if (constraints.requiredNetworkType == NetworkType.NOT_REQUIRED) return true
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    companion object {
        private const val MAX_BACKOFF_MILLIS = 5 * 60 * 60 * 1000L
        private var instance: WorkManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkManager {
            return instance ?: WorkManager(context.applicationContext ?: context).also { instance = it }
        }
    }
}

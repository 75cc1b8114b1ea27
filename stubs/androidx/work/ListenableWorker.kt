// Stand-in for AndroidX WorkManager (androidx.work:work-runtime-ktx, an AAR on Google's repository, not Central): a unit of background work and its result.
package androidx.work

import android.content.Context

abstract class ListenableWorker(
    appContext: Context,
    private val workerParams: WorkerParameters,
) {
    val applicationContext: Context = appContext.applicationContext ?: appContext

    /** 0 on the first run, one more on each retry. */
    val runAttemptCount: Int
        get() = workerParams.runAttemptCount

    val id: java.util.UUID
        get() = workerParams.id

    /** Runs the work on the calling (background) thread. */
    abstract fun startWork(): Result

    abstract class Result internal constructor() {
        class Success internal constructor() : Result()
        class Failure internal constructor() : Result()
        class Retry internal constructor() : Result()

        companion object {
            @JvmStatic fun success(): Result = Success()
            @JvmStatic fun failure(): Result = Failure()
            @JvmStatic fun retry(): Result = Retry()
        }
    }
}

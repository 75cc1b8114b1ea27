// Stand-in for AndroidX WorkManager (androidx.work:work-runtime-ktx, an AAR on Google's repository, not Central): a request to run a worker once: delay, constraints and backoff.
package androidx.work

import java.util.UUID
import java.util.concurrent.TimeUnit

class OneTimeWorkRequest private constructor(
    val id: UUID,
    val workerClass: Class<out ListenableWorker>,
    val constraints: Constraints,
    val initialDelayMillis: Long,
    val backoffPolicy: BackoffPolicy,
    val backoffDelayMillis: Long,
) {
    class Builder(private val workerClass: Class<out ListenableWorker>) {
        private var constraints = Constraints.NONE
        private var initialDelayMillis = 0L
        private var backoffPolicy = BackoffPolicy.EXPONENTIAL
        private var backoffDelayMillis = 30_000L

        fun setConstraints(constraints: Constraints): Builder {
            this.constraints = constraints
            return this
        }

        fun setInitialDelay(duration: Long, timeUnit: TimeUnit): Builder {
            initialDelayMillis = timeUnit.toMillis(duration)
            return this
        }

        fun setBackoffCriteria(backoffPolicy: BackoffPolicy, backoffDelay: Long, timeUnit: TimeUnit): Builder {
            this.backoffPolicy = backoffPolicy
            backoffDelayMillis = timeUnit.toMillis(backoffDelay)
            return this
        }

        fun build(): OneTimeWorkRequest = OneTimeWorkRequest(
            UUID.randomUUID(), workerClass, constraints, initialDelayMillis, backoffPolicy, backoffDelayMillis
        )
    }
}

inline fun <reified W : ListenableWorker> OneTimeWorkRequestBuilder(): OneTimeWorkRequest.Builder =
    OneTimeWorkRequest.Builder(W::class.java)

// Stand-in for AndroidX WorkManager (androidx.work:work-runtime-ktx, an AAR on Google's repository, not Central): what a worker is made with: its id and attempt number.
package androidx.work

import java.util.UUID

class WorkerParameters(
    val id: UUID,
    val runAttemptCount: Int,
)

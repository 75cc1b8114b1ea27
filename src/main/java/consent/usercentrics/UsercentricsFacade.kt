/*
 * Offers static entry points that hand SDK access, initialization and readiness checks straight to
 * AppOpenLoadCallback.
 */
package consent.usercentrics

import android.content.Context
import com.usercentrics.sdk.UsercentricsOptions

object UsercentricsFacade {
    @JvmStatic
    val instance: UsercentricsSdk
        get() = AppOpenLoadCallback.getInstance()

    @JvmStatic
    fun initialize(context: Context, options: UsercentricsOptions) {
        // The application context is passed on, not the caller's own, which may be shorter-lived.
        AppOpenLoadCallback.initialize(options, context.applicationContext)
    }

    @JvmStatic
    fun isReady(onSuccess: (UsercentricsCMPData) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        AppOpenLoadCallback.isReady(onSuccess, onFailure)
    }
}

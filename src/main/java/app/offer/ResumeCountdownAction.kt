/*
 * Restarts the presenter's countdown from its stored remaining seconds, after logging that value.
 */
package app.offer

import com.hyprmx.android.sdk.utility.HyprMXLog

class ResumeCountdownAction(
    private val controller: WebTrafficPresenter
) {
    suspend operator fun invoke() {
        HyprMXLog.d("Resuming Countdown Timer (${controller.countdownSeconds})")
        controller.setCountdown(controller.countdownSeconds)
    }
}

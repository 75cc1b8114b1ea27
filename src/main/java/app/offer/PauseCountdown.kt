package app.offer

import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Stops the countdown by cancelling timerController, if there is one.
 */
internal fun WebTrafficPresenter.pauseCountdown() {
    HyprMXLog.d("Pausing Countdown Timer ($countdownSeconds)")
    timerController?.cancel()
}

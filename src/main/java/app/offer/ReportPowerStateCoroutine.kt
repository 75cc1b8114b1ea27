package app.offer

import app.powersave.PowerSaveModeListener
import com.hyprmx.android.sdk.utility.HyprMXLog

fun BaseViewController.reportPowerState() {
    // The cast throws if powerSaveMode is not a PowerSaveModeListener.
    HyprMXLog.d("Reporting power state to webview")
    (powerSaveMode as PowerSaveModeListener).sendPowerState(webView)
}

package app.offer

import app.powersave.PowerSaveModeListener as PowerSaveModeMonitor
import com.hyprmx.android.sdk.utility.HyprMXLog

fun BaseViewController.reportPowerState() {
    // The cast throws if powerSaveMode is not a PowerSaveModeMonitor.
    HyprMXLog.d("Reporting power state to webview")
    (powerSaveMode as PowerSaveModeMonitor).sendPowerState(webView)
}

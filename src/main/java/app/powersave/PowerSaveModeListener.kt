package app.powersave

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import app.webview.WebViewInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import powersave.LifecycleListener
import powersave.PowerSaveModeUpdater

/**
 * Follows the device's battery saver: registered for ACTION_POWER_SAVE_MODE_CHANGED, it re-reads
 * the state (PowerSaveModeUpdater) while enabled. The SDK's teardown disables and unregisters it.
 */
class PowerSaveModeListener(val context: Context, private val scope: CoroutineScope) : BroadcastReceiver(), LifecycleListener {
    @JvmField
    val powerManager: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    @JvmField
    var powerSaveMode: Boolean = powerManager.isPowerSaveMode

    var enabled = true

    init {
        context.registerReceiver(this, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (enabled) {
            @Suppress("UNCHECKED_CAST")
            scope.launch(block = PowerSaveModeUpdater(this, null) as suspend CoroutineScope.() -> Unit)
        }
    }

    /** Tells the offer page whether battery saver is on. */
    fun sendPowerState(webView: WebViewInstance) {
        webView.evaluateJavascript("window.powerSaveMode = $powerSaveMode;")
    }
}

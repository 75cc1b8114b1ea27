package app.sdk.init

import app.webview.SystemWebViewAvailability
import kotlinx.coroutines.SupervisorJob

/**
 * Makes the SDK's entry, once, with what it runs on; the entry's start hands its sessions back to it
 * here.
 */
internal class SdkFactory {
    val hyprMX: HyprMXImpl by lazy {
        HyprMXImpl(this, SupervisorJob(), SystemWebViewAvailability(), MediationConfig())
    }
}

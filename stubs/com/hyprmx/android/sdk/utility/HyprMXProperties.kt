// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the SDK's settings; baseUrl is the host of the SDK's service, a placeholder that a run may point elsewhere.
package com.hyprmx.android.sdk.utility

object HyprMXProperties {
    @JvmStatic
    var baseUrl: String = "https://hyprmx.example"
}

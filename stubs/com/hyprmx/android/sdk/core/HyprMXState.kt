// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): where the SDK's initialization stands.
package com.hyprmx.android.sdk.core

enum class HyprMXState {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZATION_COMPLETE
}

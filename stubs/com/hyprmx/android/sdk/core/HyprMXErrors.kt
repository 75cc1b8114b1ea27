// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the errors reported to a placement's show listener.
package com.hyprmx.android.sdk.core

enum class HyprMXErrors {
    DISPLAY_ERROR,
    PLACEMENT_DOES_NOT_EXIST
}

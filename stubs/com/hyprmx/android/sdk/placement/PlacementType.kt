// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the kinds of placement; the core script names them in lower case.
package com.hyprmx.android.sdk.placement

enum class PlacementType {
    INTERSTITIAL,
    REWARDED,
    INVALID
}

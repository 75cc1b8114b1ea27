// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): told when a loaded ad has expired.
package com.hyprmx.android.sdk.placement

interface HyprMXPlacementExpiryListener {
    fun onAdExpired(placement: Placement)
}

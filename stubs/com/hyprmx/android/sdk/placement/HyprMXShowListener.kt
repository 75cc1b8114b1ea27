// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): told how the showing of a placement's ad goes.
package com.hyprmx.android.sdk.placement

import com.hyprmx.android.sdk.core.HyprMXErrors

interface HyprMXShowListener {
    fun onAdStarted(placement: Placement)

    fun onAdImpression(placement: Placement)

    fun onAdClosed(placement: Placement, finished: Boolean)

    fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors)
}

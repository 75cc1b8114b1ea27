// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): told whether a load found an ad.
package com.hyprmx.android.sdk.placement

interface HyprMXLoadAdListener {
    fun onAdLoaded(isAdAvailable: Boolean)
}

// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): a placement as the publisher sees it; the SDK's own PlacementImpl implements it.
package com.hyprmx.android.sdk.placement

interface Placement {
    val type: PlacementType
    val name: String

    suspend fun loadAd(): Boolean

    suspend fun loadAd(bidResponse: String): Boolean

    fun loadAd(listener: HyprMXLoadAdListener)

    fun loadAd(bidResponse: String, listener: HyprMXLoadAdListener)

    fun setPlacementExpiryListener(listener: HyprMXPlacementExpiryListener?)

    fun showAd(listener: HyprMXShowListener)

    fun isAdAvailable(): Boolean
}

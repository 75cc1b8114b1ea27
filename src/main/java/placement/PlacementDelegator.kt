package placement

/**
 * Does a placement's work for it: loading, showing and the availability check, by placement name.
 */
internal interface PlacementDelegator {
    suspend fun loadAd(placementName: String): Boolean

    suspend fun loadAdWithBid(placementName: String, bidResponse: String): Boolean

    fun showPlacement(placementName: String)

    fun isAdAvailable(placementName: String): Boolean
}

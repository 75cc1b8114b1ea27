package placement

/**
 * What the JS engine reports about placements ("HYPRPlacementListener"), by placement name.
 */
internal interface PlacementListener {
    fun adImpression(placementName: String)

    fun onAdCleared(placementName: String)

    fun onAdExpired(placementName: String)
}

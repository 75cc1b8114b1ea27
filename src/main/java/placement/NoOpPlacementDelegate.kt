/*
 * Delegate for unknown placements: each load returns false, showing does nothing and no ad is ever
 * available.
 */
package placement

internal class NoOpPlacementDelegate : PlacementDelegator {
    override suspend fun loadAdWithBid(placementName: String, bidResponse: String) = false

    override fun showPlacement(placementName: String) {
        // no-op
    }

    override fun isAdAvailable(placementName: String) = false

    override suspend fun loadAd(placementName: String) = false
}

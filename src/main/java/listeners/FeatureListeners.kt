package listeners

/**
 * What the ad SDK's features ask of the game: screens and toasters to show, and feature data.
 */
interface FeatureListeners {
    fun showScreenTransitionAdBreakScreen(timeLeft: Int, totalSec: Int, from: String)
    fun showAdOnInactivityToaster(viewsPerDay: Int, currentViews: Int)
    fun rvCoolDownPayersData(heading: String)
    fun ralbeNorData(heading: String)
    fun onMysteryBoxSessionUpdated(session: String)
}

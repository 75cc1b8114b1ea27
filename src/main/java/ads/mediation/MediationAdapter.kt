package ads.mediation

/**
 * One ad format on the single-mediation (MAX) path: its ad units are set up, loaded, shown and
 * reloaded by placement name.
 */
interface MediationAdapter {
    fun initialize()
    fun updateAdUnit(placementName: String, adUnitIds: List<String>)
    fun load(placementName: String): Boolean
    fun reload(placementName: String)
    fun isAvailable(placementName: String): Boolean
    fun show(placementName: String): Boolean
    fun hide(): Boolean
}

package ads.dalvavel

/**
 * Post-bid ad events keyed by ad unit id. The networks' side reports a display with the request id;
 * the controller hands it on to the manager with the loaded revenue as well.
 */
interface AdEventListener {
    fun onSdkInitialized(network: String)
    fun onAdLoaded(adUnitId: String, cpm: Double, networkKey: String, networkPlacement: String, adUnitName: String?, networkRespId: String? = null)
    fun onAdLoadFailed(adUnitId: String, networkKey: String, errorMessage: String)
    fun onAdDisplayed(adUnitId: String, cpm: Double, network: String, networkPlacement: String, adUnitDbId: Int) {}
    fun onAdDisplayed(adUnitId: String, revenue: Double, network: String, networkPlacement: String, adFormat: Int, displayValue: Double) {}
    fun onAdDisplayFailed(adUnitId: String, networkPlacement: String, adUnitDbId: Int, errorMessage: String)
    fun onAdClicked(adUnitId: String, networkPlacement: String, adUnitDbId: Int)
    fun onAdHidden(adUnitId: String, networkPlacement: String, adUnitDbId: Int)
    fun onUserRewarded(adUnitId: String, networkPlacement: String, adUnitDbId: Int)
}

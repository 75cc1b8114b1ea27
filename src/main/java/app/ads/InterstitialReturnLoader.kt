/*
 * Exposes an interstitial ad's loadAndReturnAd as a function that takes the ad unit id.
 */
package app.ads

import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd

class InterstitialReturnLoader (private val ad: CrackleInterstitialAd) : (String) -> Unit {
    override fun invoke(adUnitId: String) {
        ad.loadAndReturnAd(adUnitId)
    }
}

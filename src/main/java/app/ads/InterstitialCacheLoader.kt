/*
 * Starts a fresh interstitial load from a stored ad's own context, config, listener and bid value.
 */
package app.ads

import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd

class InterstitialCacheLoader (private val ad: CrackleInterstitialAd) : () -> Unit {
    override fun invoke() {
        CrackleInterstitialAd.loadAd(ad.context, ad.adConfig, System.currentTimeMillis().toString(), ad.adListener, ad.bidValue)
    }
}

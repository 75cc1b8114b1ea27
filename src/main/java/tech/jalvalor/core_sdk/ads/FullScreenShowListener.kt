package tech.jalvalor.core_sdk.ads

import app.ads2.AdCacheManager
import app.ads2.FrequencyCapper
import app.ads2.ValdeRiaTracker
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * What a full-screen ad reports while it is shown: the display counts towards the frequency cap
 * and the ad unit's show stats, and a dismissal or a failed show refills the cache while it has
 * room; every event then goes to the host's listener.
 */
internal class FullScreenShowListener(
    private val adUnitInfo: AdConfig2,
    private val listener: CrackleAdListener?,
    private val refill: () -> Unit
) : CrackleAdListener {
    override fun onAdLoaded(eCpm: Double) {
        listener?.onAdLoaded(eCpm)
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        listener?.onAdFailedToLoad(adsError)
    }

    override fun onAdDisplayed() {
        FrequencyCapper.updateFrequencyCap(adUnitInfo)
        ValdeRiaTracker.trackAdUnitShown(adUnitInfo.placementId)
        listener?.onAdDisplayed()
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        if (AdCacheManager.hasCapacityFor(adUnitInfo)) refill()
        listener?.onAdFailedToShow(adsError)
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onAdDismissed() {
        if (AdCacheManager.hasCapacityFor(adUnitInfo)) refill()
        listener?.onAdDismissed()
    }
}

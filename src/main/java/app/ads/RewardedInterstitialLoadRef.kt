/*
 * Passes each request id on to the wrapped rewarded interstitial ad's loadAndReturnAd.
 */
package app.ads

class RewardedInterstitialLoadRef(private val receiver: tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd) : (String) -> Unit {
    override fun invoke(requestId: String) {
        receiver.loadAndReturnAd(requestId)
    }

}

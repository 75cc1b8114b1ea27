/*
 * A no-argument action that passes a rewarded interstitial ad's context, ad unit, listeners and
 * minPrice to RewardedAdWaterfall.loadAdUnit, with a millisecond timestamp as request id.
 */
package app.ads

import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd

class RewardedInterstitialLoadAction(private val self: CrackleRewardedInterstitialAd) : () -> Unit {
    override fun invoke() {
        RewardedAdWaterfall.loadAdUnit(
            self.context,
            self.adUnitInfo,
            System.currentTimeMillis().toString(),
            self.adListener,
            self.rewardListener,
            self.minPrice
        )
    }
}

/*
 * Starts a rewarded ad load through AdCacheManager, using the wrapped ad's own context, config,
 * listener, floor and ad unit.
 */
package app.ads

import app.ads2.AdCacheManager

class RewardedAdCacheRef(private val receiver: tech.jalvalor.core_sdk.ads.CrackleRewardedAd) : () -> Unit {
    override fun invoke() {

        // Each invocation builds its tag from the clock at that moment.
        val tag = System.currentTimeMillis().toString()
        AdCacheManager.loadRewardedAd(
            receiver.context, receiver.adConfig, tag, receiver.listener, receiver.floor, receiver.adUnitId
        )
    }

}

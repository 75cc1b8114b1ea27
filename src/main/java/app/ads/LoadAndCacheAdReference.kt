/*
 * Starts a rewarded ad load from the given ad's context, ad unit, listeners and bid price, using
 * the current time in milliseconds as the request id.
 */
package app.ads

import tech.jalvalor.core_sdk.ads.CrackleRewardedAd

class LoadAndCacheAdReference(private val receiver: CrackleRewardedAd) : () -> Unit {
    override operator fun invoke() {
        CrackleRewardedAd.loadAdWithInternalError(
            receiver.context,
            receiver.adUnit,
            System.currentTimeMillis().toString(),
            receiver.adListener,
            receiver.rewardListener,
            receiver.bidPrice
        )
    }
}

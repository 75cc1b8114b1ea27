/*
 * Passes each request id on to the wrapped rewarded ad's loadAndReturnAd.
 */
package app.ads

class RewardedAdLoadRef(private val receiver: tech.jalvalor.core_sdk.ads.CrackleRewardedAd) : (String) -> Unit {
    override fun invoke(requestId: String) {
        receiver.loadAndReturnAd(requestId)
    }

}

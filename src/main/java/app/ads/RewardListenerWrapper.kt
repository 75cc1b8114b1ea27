/*
 * Forwards reward callbacks to a listener that may be null; with null, the reward is dropped.
 */
package app.ads

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardListenerWrapper(val listener: CrackleUserRewardListener?) : CrackleUserRewardListener {

    override fun onUserRewarded(crackleReward: CrackleReward) {
        listener?.onUserRewarded(crackleReward)
    }

}

/*
 * Passes every reward straight to the wrapped listener and adds no behaviour of its own.
 */
package ads.crackle

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardListenerWrapper(

        private val listener: CrackleUserRewardListener

) : CrackleUserRewardListener {

    override fun onUserRewarded(reward: CrackleReward) {

        listener.onUserRewarded(reward)

    }

}

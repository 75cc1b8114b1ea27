/*
 * A reward listener whose onUserRewarded does nothing, so every reward passed to it is dropped.
 */
package ads.crackle

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class EmptyRewardListener : CrackleUserRewardListener {

    override fun onUserRewarded(reward: CrackleReward) = Unit

}

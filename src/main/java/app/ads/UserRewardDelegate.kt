/*
 * Passes reward events on to an optional listener. With no listener set, rewards are dropped.
 */
package app.ads

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class UserRewardDelegate(private val delegate: CrackleUserRewardListener?) : CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) {
        delegate?.onUserRewarded(crackleReward)
    }
}

package tech.jalvalor.core_sdk

import androidx.annotation.Keep

/**
 * The reward a rewarded ad grants: amount and type.
 */
@Keep
data class CrackleReward(val amount: Int = 1, val type: String = "crackle-reward")

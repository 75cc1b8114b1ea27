/*
 * Holds one computed mystery-box reward with its counts, timed hint and tier adjustment.
 */
package app.mysterybox

data class ComputedReward(
    val rewardType: Int,
    val rewardCount: Int,
    val burstCount: Int,
    val timedHintType: Int,
    val timedHintDurationMinutes: Int,
    val tierAdjustment: Int
)

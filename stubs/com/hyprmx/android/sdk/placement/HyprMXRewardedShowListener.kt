// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): a show listener that is also told of the reward.
package com.hyprmx.android.sdk.placement

interface HyprMXRewardedShowListener : HyprMXShowListener {
    fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int)
}

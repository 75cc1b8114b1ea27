// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): told when the user earned the reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}

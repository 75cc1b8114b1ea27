// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): what a rewarded ad reports, the reward included.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}

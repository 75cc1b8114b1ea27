// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): what a mediated network's adapter reports of a rewarded ad; the forms with extras hand on to the plain ones.
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener extends MaxAdapterListener {
    void onRewardedAdLoaded();

    default void onRewardedAdLoaded(Bundle extraInfo) { onRewardedAdLoaded(); }

    void onRewardedAdLoadFailed(MaxAdapterError error);

    void onRewardedAdDisplayed();

    default void onRewardedAdDisplayed(Bundle extraInfo) { onRewardedAdDisplayed(); }

    void onRewardedAdDisplayFailed(MaxAdapterError error);

    default void onRewardedAdDisplayFailed(MaxAdapterError error, Bundle extraInfo) { onRewardedAdDisplayFailed(error); }

    void onRewardedAdClicked();

    default void onRewardedAdClicked(Bundle extraInfo) { onRewardedAdClicked(); }

    void onRewardedAdHidden();

    default void onRewardedAdHidden(Bundle extraInfo) { onRewardedAdHidden(); }

    default void onRewardedAdVideoStarted() { }

    default void onRewardedAdVideoCompleted() { }

    void onUserRewarded(MaxReward reward);

    default void onUserRewarded(MaxReward reward, Bundle extraInfo) { onUserRewarded(reward); }
}

// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): rewarded callbacks.
package io.bidmachine.rewarded;

import io.bidmachine.utils.BMError;

public interface RewardedListener {
    default void onAdLoaded(RewardedAd ad) { }
    default void onAdLoadFailed(RewardedAd ad, BMError error) { }
    default void onAdShown(RewardedAd ad) { }
    default void onAdShowFailed(RewardedAd ad, BMError error) { }
    default void onAdImpression(RewardedAd ad) { }
    default void onAdClicked(RewardedAd ad) { }
    default void onAdExpired(RewardedAd ad) { }
    default void onAdRewarded(RewardedAd ad) { }
    default void onAdClosed(RewardedAd ad, boolean finished) { }
}

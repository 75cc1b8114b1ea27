// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): interstitial callbacks.
package io.bidmachine.interstitial;

import io.bidmachine.utils.BMError;

public interface InterstitialListener {
    default void onAdLoaded(InterstitialAd ad) { }
    default void onAdLoadFailed(InterstitialAd ad, BMError error) { }
    default void onAdShown(InterstitialAd ad) { }
    default void onAdShowFailed(InterstitialAd ad, BMError error) { }
    default void onAdImpression(InterstitialAd ad) { }
    default void onAdClicked(InterstitialAd ad) { }
    default void onAdExpired(InterstitialAd ad) { }
    default void onAdClosed(InterstitialAd ad, boolean finished) { }
}

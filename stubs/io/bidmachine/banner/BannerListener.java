// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): banner callbacks.
package io.bidmachine.banner;

import io.bidmachine.utils.BMError;

public interface BannerListener {
    default void onAdLoaded(BannerView ad) { }
    default void onAdLoadFailed(BannerView ad, BMError error) { }
    default void onAdShown(BannerView ad) { }
    default void onAdShowFailed(BannerView ad, BMError error) { }
    default void onAdImpression(BannerView ad) { }
    default void onAdClicked(BannerView ad) { }
    default void onAdExpired(BannerView ad) { }
}

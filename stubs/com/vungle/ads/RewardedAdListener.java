// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): rewarded callbacks.
package com.vungle.ads;

public interface RewardedAdListener extends InterstitialAdListener {
    default void onAdRewarded(BaseAd baseAd) { }
}

// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): callbacks every format reports.
package com.vungle.ads;

public interface BaseAdListener {
    default void onAdLoaded(BaseAd baseAd) { }
    default void onAdStart(BaseAd baseAd) { }
    default void onAdImpression(BaseAd baseAd) { }
    default void onAdEnd(BaseAd baseAd) { }
    default void onAdClicked(BaseAd baseAd) { }
    default void onAdLeftApplication(BaseAd baseAd) { }
    default void onAdFailedToLoad(BaseAd baseAd, VungleError adError) { }
    default void onAdFailedToPlay(BaseAd baseAd, VungleError adError) { }
}

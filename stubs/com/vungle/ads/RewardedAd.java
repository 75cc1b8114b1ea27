// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): a rewarded ad.
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends InterstitialAd {
    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }
}

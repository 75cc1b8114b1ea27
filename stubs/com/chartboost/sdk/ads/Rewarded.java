// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): a rewarded ad.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.RewardedCallback;

public class Rewarded extends FullscreenAd {
    public Rewarded(String location, RewardedCallback callback, Mediation mediation) {
        super(location, callback, mediation);
    }
}

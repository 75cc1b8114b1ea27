// Stand-in for the ironSource SDK (com.unity3d.ads-mediation:mediation-sdk, served only as an AAR): demand-only interstitial callbacks.
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyInterstitialListener {
    void onInterstitialAdReady(String instanceId);
    void onInterstitialAdLoadFailed(String instanceId, IronSourceError error);
    void onInterstitialAdOpened(String instanceId);
    void onInterstitialAdClosed(String instanceId);
    void onInterstitialAdShowFailed(String instanceId, IronSourceError error);
    void onInterstitialAdClicked(String instanceId);
}

// Stand-in for the ironSource SDK (com.unity3d.ads-mediation:mediation-sdk, served only as an AAR): demand-only banner callbacks.
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyBannerListener {
    void onBannerAdLoaded(String instanceId);
    void onBannerAdLoadFailed(String instanceId, IronSourceError error);
    void onBannerAdShown(String instanceId);
    void onBannerAdClicked(String instanceId);
    void onBannerAdLeftApplication(String instanceId);
}

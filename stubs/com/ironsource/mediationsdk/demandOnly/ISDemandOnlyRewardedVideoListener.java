// Stand-in for the ironSource SDK (com.unity3d.ads-mediation:mediation-sdk, served only as an AAR): demand-only rewarded callbacks.
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyRewardedVideoListener {
    void onRewardedVideoAdLoadSuccess(String instanceId);
    void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error);
    void onRewardedVideoAdOpened(String instanceId);
    void onRewardedVideoAdClosed(String instanceId);
    void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error);
    void onRewardedVideoAdClicked(String instanceId);
    void onRewardedVideoAdRewarded(String instanceId);
}

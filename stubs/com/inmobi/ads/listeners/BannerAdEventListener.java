// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin, not served): banner callbacks.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

public abstract class BannerAdEventListener {
    public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) { }
    public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) { }
    public void onAdDisplayed(InMobiBanner ad) { }
    public void onAdDismissed(InMobiBanner ad) { }
    public void onAdClicked(InMobiBanner ad, Map<Object, Object> params) { }
    public void onAdImpression(InMobiBanner ad) { }
}

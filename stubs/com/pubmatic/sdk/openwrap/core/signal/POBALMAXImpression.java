// Stand-in for the PubMatic OpenWrap SDK (not served): the impression of a signal for AppLovin MAX.
package com.pubmatic.sdk.openwrap.core.signal;

import com.pubmatic.sdk.openwrap.core.POBImpression;

import java.util.UUID;

public class POBALMAXImpression extends POBImpression {
    public POBALMAXImpression(boolean isRewarded, boolean isInterstitial) {
        super(UUID.randomUUID().toString(), "");
        setRewarded(isRewarded);
        setInterstitial(isInterstitial);
    }
}

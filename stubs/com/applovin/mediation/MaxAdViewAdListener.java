// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): what a banner reports, expansion included.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}

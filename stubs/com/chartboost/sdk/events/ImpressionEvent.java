// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): an impression and the ad id it carries.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ImpressionEvent {
    private final Ad ad;
    private final String adID;

    public ImpressionEvent(Ad ad, String adID) {
        this.ad = ad;
        this.adID = adID;
    }

    public Ad getAd() { return ad; }
    public String getAdID() { return adID; }
}

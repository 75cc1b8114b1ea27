// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): the event of one ad.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ClickEvent {
    private final Ad ad;

    public ClickEvent(Ad ad) {
        this.ad = ad;
    }

    public Ad getAd() { return ad; }
}

// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): the impression's revenue.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}

// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): a loaded ad: its unit, format, network and revenue.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    String getCreativeId();

    String getAdReviewCreativeId();

    MaxAdWaterfallInfo getWaterfall();

    double getRevenue();

    String getRevenuePrecision();

    AppLovinSdkUtils.Size getSize();

    String getAdValue(String key);

    String getAdValue(String key, String defaultValue);
}

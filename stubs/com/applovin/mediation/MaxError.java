// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): why a load or a show failed.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    MaxAdWaterfallInfo getWaterfall();
}

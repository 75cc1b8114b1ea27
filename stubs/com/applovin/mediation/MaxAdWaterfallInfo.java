// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): the waterfall an ad came from.
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
    String getName();

    String getTestName();
}

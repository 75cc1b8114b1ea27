// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): what every ad format has.
package com.chartboost.sdk.ads;

public interface Ad {
    String getLocation();
    void cache();
    void show();
    boolean isCached();
    void clearCache();
}

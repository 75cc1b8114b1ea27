// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): banner callbacks.
package com.chartboost.sdk.callbacks;

public interface BannerCallback extends AdCallback {
}

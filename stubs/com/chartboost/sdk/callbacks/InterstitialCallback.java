// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): interstitial callbacks.
package com.chartboost.sdk.callbacks;

public interface InterstitialCallback extends DismissibleAdCallback {
}

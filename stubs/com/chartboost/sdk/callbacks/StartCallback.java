// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): the start result callback.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.StartError;

public interface StartCallback {
    void onStartCompleted(StartError startError);
}

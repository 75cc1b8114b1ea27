// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): callbacks of the full-screen formats.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.DismissEvent;

public interface DismissibleAdCallback extends AdCallback {
    void onAdDismiss(DismissEvent dismissEvent);
}

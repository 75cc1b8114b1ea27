// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, not served): the bid callbacks.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);
    void onSuccess(DTBAdResponse dtbAdResponse);
}

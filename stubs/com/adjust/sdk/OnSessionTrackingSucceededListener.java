// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, an AAR): a listener.
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
    void onSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess);
}

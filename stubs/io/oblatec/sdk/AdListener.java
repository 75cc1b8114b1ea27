// Stand-in for the Oblatec audio ad SDK (io.oblatec.sdk, not served): the ad unit's callbacks.
package io.oblatec.sdk;

import io.oblatec.sdk.callbackData.AdData;
import io.oblatec.sdk.callbackData.ImpressionData;

public interface AdListener {
    default void onAvailabilityChanged(boolean isAvailable, AdData adData) { }
    default void onShow() { }
    default void onShowFailed(String placementID, AdUnit.ErrorShowReason reason, String message) { }
    default void onImpression(ImpressionData data) { }
    default void onClick() { }
    default void onClose(AdUnit.CloseReason reason) { }
    default void onMute(boolean muted) { }
    default void onPause(AdUnit.StateChangeReason reason) { }
    default void onResume(AdUnit.StateChangeReason reason) { }
    default void onReward(float amount) { }
    default void onRewardedPopupAppear() { }
    default void onRewardedPopupClosed(AdUnit.CloseReason reason) { }
}

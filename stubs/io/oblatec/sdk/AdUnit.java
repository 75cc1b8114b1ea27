// Stand-in for the Oblatec audio ad SDK (io.oblatec.sdk, not served): an audio icon ad unit: it becomes available once the SDK is up, shows with no sound and reports its callbacks.
package io.oblatec.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.oblatec.sdk.callbackData.AdData;
import io.oblatec.sdk.callbackData.ImpressionData;

import java.util.UUID;

public class AdUnit {
    public enum PlacementType { AudioIconAd, RewardedAudioIconAd, AudioBannerAd }
    public enum CloseReason { Completed, Skipped, Removed, Failed }
    public enum StateChangeReason { Application, User, AudioFocus }
    public enum ErrorShowReason { NotAvailable, AlreadyPlaying, Released, Internal }

    private final PlacementType placementType;
    private final AdListener listener;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdPosition.IconPosition iconPosition = AdPosition.IconPosition.TopLeft;
    private int marginX;
    private int marginY;
    private int iconSize;
    private boolean available;
    private boolean playing;
    private boolean released;

    public AdUnit(Activity activity, PlacementType placementType, AdListener listener, String placementId) {
        this.placementType = placementType;
        this.listener = listener;
        this.placementId = placementId;
        handler.post(this::fill);
    }

    private void fill() {
        if (released || available || !OblatecSDK.isInitialized()) return;
        available = true;
        if (listener != null) listener.onAvailabilityChanged(true, new AdData(0.0));
    }

    public PlacementType getPlacementType() { return placementType; }

    public String getPlacementId() { return placementId; }

    public boolean isAdAvailable() { return available; }

    public boolean isPlaying() { return playing; }

    public void setIconPosition(AdPosition.IconPosition position, int marginX, int marginY) {
        this.iconPosition = position;
        this.marginX = marginX;
        this.marginY = marginY;
    }

    public AdPosition.IconPosition getIconPosition() { return iconPosition; }

    public void setIconSize(int size) { iconSize = size; }

    public int getIconSize() { return iconSize; }

    public void showAd() {
        handler.post(() -> {
            if (listener == null) return;
            if (released || !available || playing) {
                listener.onShowFailed(placementId, released ? ErrorShowReason.Released : playing ? ErrorShowReason.AlreadyPlaying : ErrorShowReason.NotAvailable, "Ad not available");
                return;
            }
            available = false;
            playing = true;
            listener.onAvailabilityChanged(false, new AdData(0.0));
            listener.onShow();
            listener.onImpression(new ImpressionData(placementId, placementType, UUID.randomUUID().toString(), 0.0));
            if (placementType == PlacementType.RewardedAudioIconAd) listener.onReward(1f);
            playing = false;
            listener.onClose(CloseReason.Completed);
            handler.post(this::fill);
        });
    }

    public void removeAd() {
        if (!playing) return;
        playing = false;
        handler.post(() -> { if (listener != null) listener.onClose(CloseReason.Removed); });
    }

    public void release() {
        released = true;
        available = false;
        playing = false;
    }
}

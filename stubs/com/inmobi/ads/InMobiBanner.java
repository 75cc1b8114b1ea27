// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin, not served): a banner view that loads at its floor with nothing drawn.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends FrameLayout {
    public enum AnimationType { ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS, ANIMATION_ALPHA, ROTATE_VERTICAL_AXIS }

    private final long placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdEventListener listener;
    private Map<String, String> extras = new HashMap<>();
    private boolean destroyed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public long getPlacementId() {
        return placementId;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras == null ? new HashMap<>() : new HashMap<>(extras);
    }

    public void setAnimationType(AnimationType type) { }

    public void setEnableAutoRefresh(boolean enabled) { }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (!InMobiSdk.isSDKInitialized()) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "SDK not initialized"));
                return;
            }
            listener.onAdLoadSucceeded(this, new AdMetaInfo("inmobi-" + placementId, 0.0));
            listener.onAdImpression(this);
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

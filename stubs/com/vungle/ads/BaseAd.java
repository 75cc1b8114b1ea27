// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): an ad for one placement: load fills once initialised, play reports start, impression, (reward) and end.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseAd {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdConfig adConfig;
    private String creativeId;
    private boolean loaded;

    protected BaseAd(Context context, String placementId, AdConfig adConfig) {
        this.placementId = placementId;
        this.adConfig = adConfig;
    }

    public abstract BaseAdListener getAdListener();

    public String getPlacementId() { return placementId; }

    public String getCreativeId() { return creativeId; }

    public AdConfig getAdConfig() { return adConfig; }

    public Boolean canPlayAd() { return loaded; }

    public void load(String adMarkup) {
        handler.post(() -> {
            BaseAdListener listener = getAdListener();
            if (!VungleAds.isInitialized()) {
                if (listener != null) listener.onAdFailedToLoad(this, new VungleError(VungleError.SDK_NOT_INITIALIZED, "SDK not initialized"));
                return;
            }
            loaded = true;
            creativeId = "vungle-" + placementId;
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    protected boolean consume() {
        boolean was = loaded;
        loaded = false;
        return was;
    }
}

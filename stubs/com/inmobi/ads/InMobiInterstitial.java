// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin, not served): a full-screen ad that loads at its floor and shows with no real ad.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, String> extras = new HashMap<>();
    private AdMetaInfo metaInfo;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public long getPlacementId() {
        return placementId;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras == null ? new HashMap<>() : new HashMap<>(extras);
    }

    public void load() {
        handler.post(() -> {
            if (!InMobiSdk.isSDKInitialized()) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "SDK not initialized"));
                return;
            }
            double bid = 0.0;
            String floor = extras.get("floor_price");
            if (floor != null) {
                try { bid = Double.parseDouble(floor); } catch (NumberFormatException ignored) { }
            }
            metaInfo = new AdMetaInfo("inmobi-" + placementId, bid);
            ready = true;
            listener.onAdLoadSucceeded(this, metaInfo);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            handler.post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        handler.post(() -> {
            listener.onAdDisplayed(this, metaInfo);
            listener.onAdImpression(this);
            listener.onRewardsUnlocked(this, new HashMap<>());
            listener.onAdDismissed(this);
        });
    }
}

// Stand-in for Verve HyBid (net.pubnative:hybid.sdk, not served): a rewarded ad for one zone: load fills once initialised, show reports open, reward and close.
package net.pubnative.lite.sdk.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.lite.sdk.HyBid;

public class HyBidRewardedAd {
    public interface Listener {
        void onRewardedLoaded();
        void onRewardedLoadFailed(Throwable error);
        void onRewardedOpened();
        void onRewardedClosed();
        void onRewardedClick();
        void onReward();
    }

    private final String zoneId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean ready;

    public HyBidRewardedAd(Activity activity, String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneId() { return zoneId; }

    public void load() {
        handler.post(() -> {
            if (listener == null) return;
            if (!HyBid.isInitialized()) {
                listener.onRewardedLoadFailed(new Exception("HyBid not initialised"));
                return;
            }
            ready = true;
            listener.onRewardedLoaded();
        });
    }

    public boolean isReady() { return ready; }

    public void show() {
        if (!ready) return;
        ready = false;
        handler.post(() -> {
            if (listener == null) return;
            listener.onRewardedOpened();
            listener.onReward();
            listener.onRewardedClosed();
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}

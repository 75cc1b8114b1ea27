// Stand-in for Verve HyBid (net.pubnative:hybid.sdk, not served): an interstitial for one zone: load fills once initialised, show reports impression and dismiss.
package net.pubnative.lite.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.lite.sdk.HyBid;

public class HyBidInterstitialAd {
    public interface Listener {
        void onInterstitialLoaded();
        void onInterstitialLoadFailed(Throwable error);
        void onInterstitialImpression();
        void onInterstitialDismissed();
        void onInterstitialClick();
    }

    private final String zoneId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean ready;

    public HyBidInterstitialAd(Activity activity, String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneId() { return zoneId; }

    public void load() {
        handler.post(() -> {
            if (listener == null) return;
            if (!HyBid.isInitialized()) {
                listener.onInterstitialLoadFailed(new Exception("HyBid not initialised"));
                return;
            }
            ready = true;
            listener.onInterstitialLoaded();
        });
    }

    public boolean isReady() { return ready; }

    public void show() {
        if (!ready) return;
        ready = false;
        handler.post(() -> {
            if (listener == null) return;
            listener.onInterstitialImpression();
            listener.onInterstitialDismissed();
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}

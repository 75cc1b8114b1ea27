// Stand-in for Verve HyBid (net.pubnative:hybid.sdk, not served): a banner view that loads a zone once initialised and reports its impression, with nothing drawn.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.models.AdSize;

public class HyBidAdView extends FrameLayout {
    public interface Listener {
        void onAdLoaded();
        void onAdLoadFailed(Throwable error);
        void onAdImpression();
        void onAdClick();
    }

    private final AdSize adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private String zoneId;

    public HyBidAdView(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdSize getAdSize() { return adSize; }

    public String getZoneId() { return zoneId; }

    public void load(String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
        handler.post(() -> {
            Listener l = this.listener;
            if (l == null) return;
            if (!HyBid.isInitialized()) {
                l.onAdLoadFailed(new Exception("HyBid not initialised"));
                return;
            }
            l.onAdLoaded();
            l.onAdImpression();
        });
    }

    public void destroy() {
        listener = null;
    }
}

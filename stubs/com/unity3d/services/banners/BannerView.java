// Stand-in for Unity Ads (com.unity3d.ads:unity-ads, not served): a banner view that loads once initialised, with nothing drawn.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;

public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);
        void onBannerShown(BannerView bannerAdView);
        void onBannerClick(BannerView bannerAdView);
        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);
        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private final UnityBannerSize size;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public String getPlacementId() { return placementId; }

    public UnityBannerSize getSize() { return size; }

    public IListener getListener() { return listener; }

    public void setListener(IListener listener) { this.listener = listener; }

    public void load() {
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (!UnityAds.isInitialized()) {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("Unity Ads not initialized", "INITIALIZE_FAILED"));
                return;
            }
            listener.onBannerLoaded(this);
            listener.onBannerShown(this);
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

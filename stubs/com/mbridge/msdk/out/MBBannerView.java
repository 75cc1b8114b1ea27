// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): a banner view that loads from a bid token and reports loaded and impression; shows nothing.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.RelativeLayout;

import com.mbridge.msdk.MainThread;

public class MBBannerView extends RelativeLayout {
    private BannerSize bannerSize;
    private String placementId;
    private String unitId;
    private BannerAdListener listener;
    private int refreshTime;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize bannerSize, String placementId, String unitId) {
        this.bannerSize = bannerSize;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRefreshTime(int seconds) {
        this.refreshTime = seconds;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        MainThread.post(() -> {
            BannerAdListener l = listener;
            if (l == null || released) return;
            MBridgeIds ids = new MBridgeIds(placementId, unitId, token);
            if (bannerSize == null || token == null || token.isEmpty()) {
                l.onLoadFailed(ids, "no bid token");
                return;
            }
            l.onLoadSuccessed(ids);
            l.onLogImpression(ids);
        });
    }

    public void release() {
        released = true;
        listener = null;
    }
}

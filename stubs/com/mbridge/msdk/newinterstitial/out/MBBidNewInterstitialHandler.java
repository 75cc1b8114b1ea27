// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): an interstitial: load from a bid token, show once.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.MainThread;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBBidNewInterstitialHandler {
    private final String placementId;
    private final String unitId;
    private NewInterstitialListener listener;
    private String token;
    private int mute;

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void playVideoMute(int mute) {
        this.mute = mute;
    }

    public void loadFromBid(String token) {
        MainThread.post(() -> {
            NewInterstitialListener l = listener;
            if (l == null) return;
            MBridgeIds ids = new MBridgeIds(placementId, unitId, token);
            if (token == null || token.isEmpty()) {
                l.onResourceLoadFail(ids, "no bid token");
                return;
            }
            this.token = token;
            l.onLoadCampaignSuccess(ids);
            l.onResourceLoadSuccess(ids);
        });
    }

    public boolean isBidReady() {
        return token != null;
    }

    public void showFromBid() {
        MainThread.post(() -> {
            NewInterstitialListener l = listener;
            if (l == null) return;
            MBridgeIds ids = new MBridgeIds(placementId, unitId, token);
            if (token == null) {
                l.onShowFail(ids, "no ad loaded");
                return;
            }
            token = null;
            l.onAdShow(ids);
            l.onVideoComplete(ids);
            l.onAdClose(ids, new RewardInfo(false, "", "0"));
        });
    }

    public void clearVideoCache() {
        token = null;
    }
}

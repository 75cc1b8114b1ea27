// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): a reward video: load from a bid token, show once, reward when closed after playing.
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MainThread;
import com.mbridge.msdk.video.bt.module.orglistener.g;

public class MBBidRewardVideoHandler {
    private final String placementId;
    private final String unitId;
    private g listener;
    private String token;
    private int mute;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(g listener) {
        this.listener = listener;
    }

    public void playVideoMute(int mute) {
        this.mute = mute;
    }

    public void loadFromBid(String token) {
        MainThread.post(() -> {
            g l = listener;
            if (l == null) return;
            MBridgeIds ids = new MBridgeIds(placementId, unitId, token);
            if (token == null || token.isEmpty()) {
                l.onVideoLoadFail(ids, "no bid token");
                return;
            }
            this.token = token;
            l.onVideoLoadSuccess(ids);
        });
    }

    public boolean isBidReady() {
        return token != null;
    }

    public void showFromBid() {
        MainThread.post(() -> {
            g l = listener;
            if (l == null) return;
            MBridgeIds ids = new MBridgeIds(placementId, unitId, token);
            if (token == null) {
                l.onShowFail(ids, "no ad loaded");
                return;
            }
            token = null;
            l.onAdShow(ids);
            l.onAdClose(ids, new RewardInfo(true, "reward", "1"));
        });
    }

    public void clearVideoCache() {
        token = null;
    }
}

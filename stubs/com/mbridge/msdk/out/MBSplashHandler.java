// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): a splash ad: preload from a bid token, show once in a view group, then dismiss.
package com.mbridge.msdk.out;

import android.view.ViewGroup;

import com.mbridge.msdk.MainThread;

public class MBSplashHandler {
    private final String placementId;
    private final String unitId;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private String token;

    public MBSplashHandler(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        this.loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        this.showListener = listener;
    }

    public void preLoadByToken(String token) {
        MainThread.post(() -> {
            MBSplashLoadListener l = loadListener;
            if (l == null) return;
            MBridgeIds ids = new MBridgeIds(placementId, unitId, token);
            if (token == null || token.isEmpty()) {
                l.onLoadFailed(ids, "no bid token", 1);
                return;
            }
            this.token = token;
            l.onLoadSuccessed(ids, 1);
        });
    }

    public boolean isReady(String token) {
        return token != null && token.equals(this.token);
    }

    public void show(ViewGroup group, String token) {
        MainThread.post(() -> {
            MBSplashShowListener l = showListener;
            if (l == null) return;
            MBridgeIds ids = new MBridgeIds(placementId, unitId, token);
            if (group == null || !isReady(token)) {
                l.onShowFailed(ids, "no ad loaded");
                return;
            }
            this.token = null;
            l.onShowSuccessed(ids);
            l.onDismiss(ids, 2);
        });
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
    }
}

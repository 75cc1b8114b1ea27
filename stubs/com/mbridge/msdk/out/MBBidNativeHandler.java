// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): loads one native campaign from a bid token.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import com.mbridge.msdk.MainThread;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MBBidNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;
    private boolean released;

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> map = new HashMap<>();
        map.put("placement_id", placementId);
        map.put("unit_id", unitId);
        return map;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void bidLoad(String token) {
        MainThread.post(() -> {
            NativeListener.NativeAdListener l = listener;
            if (l == null || released) return;
            if (token == null || token.isEmpty()) l.onAdLoadError("no bid token");
            else l.onAdLoaded(Collections.singletonList(new Campaign(token)), 0);
        });
    }

    public void registerView(View view, Campaign campaign) {
    }

    public void registerView(View view, java.util.List<View> clickableViews, Campaign campaign) {
    }

    public void unregisterView(View view, Campaign campaign) {
    }

    public void bidRelease() {
        released = true;
        listener = null;
    }
}

// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): the SDK's entry: init with the app id and key, do-not-track.
package com.mbridge.msdk;

import android.content.Context;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    private volatile boolean initialized;
    private volatile boolean doNotTrack;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        MainThread.post(() -> {
            String appId = configuration.get("appId");
            if (appId == null || appId.isEmpty()) {
                if (listener != null) listener.onInitFail("app id is empty");
                return;
            }
            initialized = true;
            if (listener != null) listener.onInitSuccess();
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setDoNotTrackStatus(Context context, boolean status) {
        doNotTrack = status;
    }

    public boolean getDoNotTrackStatus() {
        return doNotTrack;
    }
}

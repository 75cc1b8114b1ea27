// Stand-in for the ironSource SDK (com.unity3d.ads-mediation:mediation-sdk, served only as an AAR): the init entry of the ironSource ads API.
package com.unity3d.ironsourceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;

public final class IronSourceAds {
    public enum AdFormat { BANNER, INTERSTITIAL, REWARDED, NATIVE_AD }

    private static volatile boolean initialized;

    private IronSourceAds() {}

    public static void init(Context context, InitRequest request, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.getAppKey() == null || request.getAppKey().isEmpty()) {
                listener.onInitFailed(new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "Missing app key"));
                return;
            }
            initialized = true;
            listener.onInitSuccess();
        });
    }

    public static boolean isInitialized() { return initialized; }
}

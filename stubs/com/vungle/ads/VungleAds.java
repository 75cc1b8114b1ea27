// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): initialises with an app id, no real ads.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class VungleAds {
    private static volatile boolean initialized;

    private VungleAds() {}

    public static void init(Context context, String appId, InitializationListener callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new VungleError(VungleError.INVALID_APP_ID, "App id missing"));
                return;
            }
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() { return initialized; }
}

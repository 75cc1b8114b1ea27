// Stand-in for Verve HyBid (net.pubnative:hybid.sdk, not served): initialises with an app token and keeps the user's privacy strings, no real ads.
package net.pubnative.lite.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public final class HyBid {
    public interface InitialisationListener {
        void onInitialisationFinished(boolean success);
    }

    private static volatile boolean initialized;
    private static final UserDataManager userDataManager = new UserDataManager();

    private HyBid() {}

    public static void initialize(String appToken, Application application, InitialisationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean success = appToken != null && !appToken.isEmpty() && application != null;
            if (success) initialized = true;
            if (listener != null) listener.onInitialisationFinished(success);
        });
    }

    public static boolean isInitialized() { return initialized; }

    public static UserDataManager getUserDataManager() { return userDataManager; }
}

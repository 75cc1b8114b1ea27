// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): runs the stand-in's callbacks on the main thread, as the SDK does.
package com.mbridge.msdk;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}

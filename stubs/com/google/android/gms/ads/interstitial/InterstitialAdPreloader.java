// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): keeps interstitials ready per preload id: fills the buffer, hands one out per poll and fills again.
package com.google.android.gms.ads.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public final class InterstitialAdPreloader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Preload> preloads = new HashMap<>();

    private static final class Preload {
        final PreloadConfiguration configuration;
        final PreloadCallbackV2 callback;
        final Deque<InterstitialAd> buffer = new ArrayDeque<>();

        Preload(PreloadConfiguration configuration, PreloadCallbackV2 callback) {
            this.configuration = configuration;
            this.callback = callback;
        }
    }

    private InterstitialAdPreloader() {}

    public static synchronized boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        if (preloads.containsKey(preloadId)) return false;
        preloads.put(preloadId, new Preload(configuration, callback));
        fill(preloadId);
        return true;
    }

    private static void fill(String preloadId) {
        MAIN.post(() -> {
            Preload preload;
            synchronized (InterstitialAdPreloader.class) {
                preload = preloads.get(preloadId);
            }
            if (preload == null) return;
            String adUnitId = preload.configuration.getAdUnitId();
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (preload.callback != null) preload.callback.onAdFailedToPreload(preloadId, new LoadAdError(3, "No fill.", "com.google.android.gms.ads", null, new ResponseInfo()));
                return;
            }
            while (true) {
                InterstitialAd ad;
                synchronized (InterstitialAdPreloader.class) {
                    if (preloads.get(preloadId) != preload || preload.buffer.size() >= Math.max(1, preload.configuration.getBufferSize())) return;
                    ad = new InterstitialAd(adUnitId);
                    preload.buffer.add(ad);
                }
                if (preload.callback != null) preload.callback.onAdPreloaded(preloadId, ad.getResponseInfo());
            }
        });
    }

    public static synchronized boolean isAdAvailable(String preloadId) {
        Preload preload = preloads.get(preloadId);
        return preload != null && !preload.buffer.isEmpty();
    }

    public static synchronized int getNumAdsAvailable(String preloadId) {
        Preload preload = preloads.get(preloadId);
        return preload == null ? 0 : preload.buffer.size();
    }

    public static InterstitialAd pollAd(String preloadId) {
        InterstitialAd ad;
        synchronized (InterstitialAdPreloader.class) {
            Preload preload = preloads.get(preloadId);
            if (preload == null) return null;
            ad = preload.buffer.poll();
        }
        if (ad != null) fill(preloadId);
        return ad;
    }

    public static synchronized boolean destroy(String preloadId) {
        return preloads.remove(preloadId) != null;
    }
}

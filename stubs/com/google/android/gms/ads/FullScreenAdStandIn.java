// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): what every full-screen ad shares: load on the main thread, show, report and close.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A load succeeds for any non-empty ad unit id. A show reports showed, impression and a paid event
 * of zero, then closes the ad; an ad can be shown once.
 */
public abstract class FullScreenAdStandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAdStandIn(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <T> void deliver(String adUnitId, AdLoadCallback<T> callback, T ad) {
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) callback.onAdFailedToLoad(LoadAdError.noFill());
            else callback.onAdLoaded(ad);
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void setImmersiveMode(boolean immersiveMode) {
    }

    /** Set when a custom event's adapter filled this ad: showing it asks the adapter. */
    private java.util.function.Consumer<Activity> mediatedShow;
    private OnUserEarnedRewardListener rewardListener;

    protected void setMediatedShow(java.util.function.Consumer<Activity> show) {
        mediatedShow = show;
    }

    protected void setRewardListener(OnUserEarnedRewardListener listener) {
        rewardListener = listener;
    }

    /** What the custom event's adapter reports of its shown ad, passed on to this ad's callbacks. */
    protected com.google.android.gms.ads.mediation.MediationRewardedAdCallback mediatedEvents() {
        return new MediatedEvents();
    }

    private class MediatedEvents implements com.google.android.gms.ads.mediation.MediationRewardedAdCallback,
            com.google.android.gms.ads.mediation.MediationInterstitialAdCallback {
        @Override public void reportAdImpression() {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdImpression();
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(AdValue.of(AdValue.PRECISION_UNKNOWN, "USD", 0L));
        }
        @Override public void reportAdClicked() { if (fullScreenContentCallback != null) fullScreenContentCallback.onAdClicked(); }
        @Override public void onAdOpened() { if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent(); }
        @Override public void onAdClosed() { if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent(); }
        @Override public void onAdFailedToShow(AdError adError) { if (fullScreenContentCallback != null) fullScreenContentCallback.onAdFailedToShowFullScreenContent(adError); }
        @Override public void onAdLeftApplication() { }
        @Override public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) { if (rewardListener != null) rewardListener.onUserEarnedReward(rewardItem); }
        @Override public void onVideoStart() { }
        @Override public void onVideoComplete() { }
    }

    protected void present(Activity activity, Runnable onShown) {
        if (mediatedShow != null) {
            MAIN.post(() -> {
                if (shown) {
                    if (fullScreenContentCallback != null) fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                    return;
                }
                shown = true;
                mediatedShow.accept(activity);
            });
            return;
        }
        MAIN.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (shown) {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                return;
            }
            shown = true;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(AdValue.of(AdValue.PRECISION_UNKNOWN, "USD", 0L));
            if (onShown != null) onShown.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}

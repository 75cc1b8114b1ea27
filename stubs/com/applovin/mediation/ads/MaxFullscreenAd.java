// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): a full-screen ad: on its screen from display until it is closed.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.adview.AppLovinFullscreenActivity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;

/**
 * showAd reports display, revenue, (reward) and hide of the loaded ad, in that order; without a
 * loaded ad it reports a display failure. The ad plays for the seconds of the system property
 * "applovin.fullscreen.seconds" (default 0: its player closes it as soon as it is shown); with a
 * play time it is on its own screen (AppLovinFullscreenActivity) until the end of the play time,
 * when its reward comes and its player closes it, or until that screen goes before (back, or the
 * app's own screen brought over it), which closes it without the reward.
 */
abstract class MaxFullscreenAd extends MaxAdObject {
    MaxAdListener listener;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        super(adUnitId, format);
    }

    @Override
    MaxAdListener listener() { return listener; }

    public void showAd() { showAd((String) null); }

    public void showAd(Activity activity) { showAd((String) null); }

    public void showAd(String placement, Activity activity) { showAd(placement); }

    public void showAd(String placement) {
        final LoadedAd ad = isReady() ? loadedAd : null;
        loadedAd = null;
        mainHandler.post(() -> {
            if (ad == null) {
                if (listener != null) listener.onAdDisplayFailed(null, new Error(-23, "Ad not ready"));
                return;
            }
            ad.placement = placement;
            if (ad.network != null) {
                showMediated(ad);
                return;
            }
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            long seconds = Long.getLong(PLAY_SECONDS, 0L);
            if (seconds > 0) {
                stayOnScreen(ad, seconds);
                return;
            }
            onShown(ad);
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    static final String PLAY_SECONDS = "applovin.fullscreen.seconds";

    /** The ad on its screen until it is closed, once. */
    private void stayOnScreen(LoadedAd ad, long seconds) {
        final boolean[] closed = {false};
        Runnable close = () -> {
            if (closed[0]) return;
            closed[0] = true;
            if (listener != null) listener.onAdHidden(ad);
        };
        AppLovinFullscreenActivity.open(AppLovinSdk.getSharedInstance().getContext(), close);
        mainHandler.postDelayed(() -> {
            if (closed[0]) return;
            onShown(ad);
            AppLovinFullscreenActivity.finishShown(close);
        }, seconds * 1000);
    }

    /** A custom network's ad is shown by its adapter, whose events are reported as this ad's. */
    private void showMediated(LoadedAd ad) {
        MediatedNetworks.show(ad.network, adUnitId, format, null, new MediatedNetworks.ShowEvents() {
            @Override public void onDisplayed() {
                if (listener != null) listener.onAdDisplayed(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }
            @Override public void onDisplayFailed(MaxAdapterError error) {
                if (listener != null) listener.onAdDisplayFailed(ad, new Error(error.getCode(), error.getMessage()));
            }
            @Override public void onClicked() { if (listener != null) listener.onAdClicked(ad); }
            @Override public void onRewarded(MaxReward reward) {
                if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(ad, reward);
            }
            @Override public void onHidden() { if (listener != null) listener.onAdHidden(ad); }
        });
    }

    /** What comes between display and hide: the reward, for a rewarded ad. */
    void onShown(LoadedAd ad) {}
}

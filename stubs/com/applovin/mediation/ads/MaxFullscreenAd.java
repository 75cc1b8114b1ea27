// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): a full-screen ad: shown at once and closed, as no screen is drawn.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;

/**
 * showAd reports display, revenue, (reward) and hide of the loaded ad, in that order; without a
 * loaded ad it reports a display failure.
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
            onShown(ad);
            if (listener != null) listener.onAdHidden(ad);
        });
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

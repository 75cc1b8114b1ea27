// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): an interstitial ad.
package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.FullscreenAd;
import io.bidmachine.utils.BMError;

public class InterstitialAd extends FullscreenAd<InterstitialAd, InterstitialRequest> {
    private InterstitialListener listener;

    public InterstitialAd(Context context) {
        super(context);
    }

    public InterstitialAd setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    @Override protected String adType() { return "interstitial"; }

    @Override protected void onLoaded() { if (listener != null) listener.onAdLoaded(this); }

    @Override protected void onLoadFailed(BMError error) { if (listener != null) listener.onAdLoadFailed(this, error); }

    @Override protected void onShowFailed(BMError error) { if (listener != null) listener.onAdShowFailed(this, error); }

    @Override protected void onShown() {
        if (listener == null) return;
        listener.onAdShown(this);
        listener.onAdImpression(this);
        listener.onAdClosed(this, true);
    }
}

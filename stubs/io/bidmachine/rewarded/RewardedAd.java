// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): a rewarded ad.
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.FullscreenAd;
import io.bidmachine.utils.BMError;

public class RewardedAd extends FullscreenAd<RewardedAd, RewardedRequest> {
    private RewardedListener listener;

    public RewardedAd(Context context) {
        super(context);
    }

    public RewardedAd setListener(RewardedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override protected String adType() { return "rewarded"; }

    @Override protected void onLoaded() { if (listener != null) listener.onAdLoaded(this); }

    @Override protected void onLoadFailed(BMError error) { if (listener != null) listener.onAdLoadFailed(this, error); }

    @Override protected void onShowFailed(BMError error) { if (listener != null) listener.onAdShowFailed(this, error); }

    @Override protected void onShown() {
        if (listener == null) return;
        listener.onAdShown(this);
        listener.onAdImpression(this);
        listener.onAdRewarded(this);
        listener.onAdClosed(this, true);
    }
}

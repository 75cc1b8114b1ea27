// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): an interstitial.
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {
    private BaseAdListener adListener;

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    @Override
    public BaseAdListener getAdListener() { return adListener; }

    public void setAdListener(BaseAdListener listener) { adListener = listener; }

    public void play(Context context) {
        boolean ready = consume();
        handler.post(() -> {
            BaseAdListener listener = getAdListener();
            if (listener == null) return;
            if (!ready) {
                listener.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_LOADED, "Ad not loaded"));
                return;
            }
            listener.onAdStart(this);
            listener.onAdImpression(this);
            if (listener instanceof RewardedAdListener) ((RewardedAdListener) listener).onAdRewarded(this);
            listener.onAdEnd(this);
        });
    }
}

// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): a banner view that loads once initialised and reports its impression, with nothing drawn.
package com.vungle.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class VungleBannerView extends RelativeLayout {
    private final VungleAdSize adSize;
    private final BannerAd ad;
    private BannerAdListener adListener;

    public VungleBannerView(Context context, String placementId, VungleAdSize adSize) {
        super(context);
        this.adSize = adSize;
        this.ad = new BannerAd(context, placementId);
    }

    public VungleAdSize getAdSize() { return adSize; }

    public BannerAdListener getAdListener() { return adListener; }

    public void setAdListener(BannerAdListener listener) { adListener = listener; }

    public void load(String adMarkup) {
        ad.load(adMarkup);
    }

    public void finishAd() {
        adListener = null;
    }

    private final class BannerAd extends BaseAd {
        BannerAd(Context context, String placementId) {
            super(context, placementId, new AdConfig());
        }

        @Override
        public BaseAdListener getAdListener() {
            BannerAdListener listener = adListener;
            if (listener == null) return null;
            return new BannerAdListener() {
                @Override public void onAdLoaded(BaseAd baseAd) {
                    listener.onAdLoaded(baseAd);
                    listener.onAdStart(baseAd);
                    listener.onAdImpression(baseAd);
                }
                @Override public void onAdFailedToLoad(BaseAd baseAd, VungleError adError) {
                    listener.onAdFailedToLoad(baseAd, adError);
                }
            };
        }
    }
}

// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): loads a native ad or an Ad Manager banner for one ad unit: a banner when banner sizes were given, else a native ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdStandIn;

public class AdLoader {
    private final Builder builder;
    private boolean loading;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            Builder b = builder;
            if (b.adUnitId == null || b.adUnitId.isEmpty()) {
                if (b.adListener != null) b.adListener.onAdFailedToLoad(LoadAdError.noFill());
                return;
            }
            if (b.adViewListener != null && b.adSizes.length > 0) {
                AdManagerAdView view = new AdManagerAdView(b.context);
                view.setAdUnitId(b.adUnitId);
                view.setAdSizes(b.adSizes);
                view.setAdListener(b.adListener);
                b.adViewListener.onAdManagerAdViewLoaded(view);
            } else if (b.nativeListener != null) {
                b.nativeListener.onNativeAdLoaded(NativeAdStandIn.create());
            } else if (b.adListener != null) {
                b.adListener.onAdFailedToLoad(LoadAdError.noFill());
                return;
            }
            if (b.adListener != null) {
                b.adListener.onAdLoaded();
                b.adListener.onAdImpression();
            }
        });
    }

    public static class Builder {
        final Context context;
        final String adUnitId;
        NativeAd.OnNativeAdLoadedListener nativeListener;
        OnAdManagerAdViewLoadedListener adViewListener;
        AdSize[] adSizes = new AdSize[0];
        AdListener adListener;
        NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... adSizes) {
            adViewListener = listener;
            this.adSizes = adSizes;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

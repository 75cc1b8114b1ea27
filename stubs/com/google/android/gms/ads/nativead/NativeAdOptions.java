// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): how native ads are requested.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private final int adChoicesPlacement;
    private final boolean returnUrlsForImageAssets;

    private NativeAdOptions(Builder builder) {
        this.adChoicesPlacement = builder.adChoicesPlacement;
        this.returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
    }

    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }

    public boolean shouldReturnUrlsForImageAssets() {
        return returnUrlsForImageAssets;
    }

    public static final class Builder {
        int adChoicesPlacement = 1;
        boolean returnUrlsForImageAssets;

        public Builder setAdChoicesPlacement(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            returnUrlsForImageAssets = returnUrls;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}

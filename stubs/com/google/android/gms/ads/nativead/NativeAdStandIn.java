// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): gives the stand-in's AdLoader access to the empty native ad.
package com.google.android.gms.ads.nativead;

public final class NativeAdStandIn {
    private NativeAdStandIn() {
    }

    public static NativeAd create() {
        return NativeAd.standIn();
    }
}

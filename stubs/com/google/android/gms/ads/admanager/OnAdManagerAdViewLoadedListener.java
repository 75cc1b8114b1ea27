// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): told when an AdLoader got a banner.
package com.google.android.gms.ads.admanager;

public interface OnAdManagerAdViewLoadedListener {
    void onAdManagerAdViewLoaded(AdManagerAdView adManagerAdView);
}

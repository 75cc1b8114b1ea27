// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): the events of a mediated banner.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
    void onAdLeftApplication();
}

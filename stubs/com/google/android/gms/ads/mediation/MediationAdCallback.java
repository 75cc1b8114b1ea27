// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): the events a mediation adapter reports of a shown ad.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();
}

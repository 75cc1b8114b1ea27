// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): the events of a mediated interstitial.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);

    void onAdLeftApplication();
}

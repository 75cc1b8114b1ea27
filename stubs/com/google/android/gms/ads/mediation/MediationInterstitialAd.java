// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): an interstitial a mediation adapter loaded.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}

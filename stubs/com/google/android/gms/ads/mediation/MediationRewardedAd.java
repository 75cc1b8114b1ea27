// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): a rewarded ad a mediation adapter loaded.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}

// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): how a mediation adapter reports a load: success hands back the ad and gets its event callback.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}

// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): a banner a mediation adapter loaded.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}

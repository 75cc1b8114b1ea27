// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): how a mediation adapter reports its start.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String errorMessage);
}

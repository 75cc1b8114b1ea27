// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): told when the SDK has started.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}

// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): told what an impression paid.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}

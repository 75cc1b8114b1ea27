// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): the class that keys the AdMob network extras of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}

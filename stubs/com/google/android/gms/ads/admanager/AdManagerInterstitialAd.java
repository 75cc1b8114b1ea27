// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): an Ad Manager interstitial.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
    AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static AdManagerInterstitialAd create(String adUnitId) {
        return new AdManagerInterstitialAd(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest, AdManagerInterstitialAdLoadCallback loadCallback) {
        deliver(adUnitId, loadCallback, new AdManagerInterstitialAd(adUnitId));
    }
}

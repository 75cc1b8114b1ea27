// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): an interstitial: load, then show once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

public class InterstitialAd extends FullScreenAdStandIn {
    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    /** An Ad Manager request gets an Ad Manager interstitial. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        deliver(adUnitId, loadCallback, adRequest instanceof AdManagerAdRequest
                ? AdManagerInterstitialAd.create(adUnitId) : new InterstitialAd(adUnitId));
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}

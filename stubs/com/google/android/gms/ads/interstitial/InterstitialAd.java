// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): an interstitial: load, then show once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MediationCustomEvents;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

public class InterstitialAd extends FullScreenAdStandIn {
    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    /** An Ad Manager request gets an Ad Manager interstitial. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        MediationCustomEvents.Event event = MediationCustomEvents.find(context, adUnitId);
        if (event != null) {
            // The custom event is asked first; without an ad the group's next source (the network's own fill) serves.
            event.adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(context, event.serverParameters),
                    new MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>() {
                        @Override public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd mediationAd) {
                            InterstitialAd ad = new InterstitialAd(adUnitId);
                            ad.setMediatedShow(mediationAd::showAd);
                            loadCallback.onAdLoaded(ad);
                            return (MediationInterstitialAdCallback) ad.mediatedEvents();
                        }
                        @Override public void onFailure(AdError adError) {
                            deliver(adUnitId, loadCallback, new InterstitialAd(adUnitId));
                        }
                    });
            return;
        }
        deliver(adUnitId, loadCallback, adRequest instanceof AdManagerAdRequest
                ? AdManagerInterstitialAd.create(adUnitId) : new InterstitialAd(adUnitId));
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}

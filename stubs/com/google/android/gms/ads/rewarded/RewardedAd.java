// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): a rewarded ad: load, then show once; the reward comes when it has played.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MediationCustomEvents;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAdStandIn {
    RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        MediationCustomEvents.Event event = MediationCustomEvents.find(context, adUnitId);
        if (event != null) {
            // The custom event is asked first; without an ad the group's next source (the network's own fill) serves.
            event.adapter.loadRewardedAd(new MediationRewardedAdConfiguration(context, event.serverParameters),
                    new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                        @Override public MediationRewardedAdCallback onSuccess(MediationRewardedAd mediationAd) {
                            RewardedAd ad = new RewardedAd(adUnitId);
                            ad.setMediatedShow(mediationAd::showAd);
                            loadCallback.onAdLoaded(ad);
                            return ad.mediatedEvents();
                        }
                        @Override public void onFailure(AdError adError) {
                            deliver(adUnitId, loadCallback, new RewardedAd(adUnitId));
                        }
                    });
            return;
        }
        deliver(adUnitId, loadCallback, new RewardedAd(adUnitId));
    }

    public RewardItem getRewardItem() {
        return RewardItem.DEFAULT_REWARD;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        setRewardListener(listener);
        present(activity, () -> listener.onUserEarnedReward(getRewardItem()));
    }
}

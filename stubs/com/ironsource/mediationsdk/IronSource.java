// Stand-in for the ironSource SDK (com.unity3d.ads-mediation:mediation-sdk, served only as an AAR): the demand-only API: loads once initialised and shows with no real ads.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.IronSourceAds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class IronSource {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewarded = new HashSet<>();
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new HashMap<>();
    private static final Map<String, String> metaData = new HashMap<>();
    private static boolean consent;

    private IronSource() {}

    private static IronSourceError notInitialized() {
        return new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED, "SDK not initialized");
    }

    public static void setConsent(boolean value) { consent = value; }

    public static void setMetaData(String key, String value) { metaData.put(key, value); }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        handler.post(() -> {
            if (interstitialListener == null) return;
            if (!IronSourceAds.isInitialized()) {
                interstitialListener.onInterstitialAdLoadFailed(instanceId, notInitialized());
                return;
            }
            readyInterstitials.add(instanceId);
            interstitialListener.onInterstitialAdReady(instanceId);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        boolean ready = readyInterstitials.remove(instanceId);
        handler.post(() -> {
            if (interstitialListener == null) return;
            if (!ready) {
                interstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                return;
            }
            interstitialListener.onInterstitialAdOpened(instanceId);
            interstitialListener.onInterstitialAdClosed(instanceId);
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        handler.post(() -> {
            if (rewardedListener == null) return;
            if (!IronSourceAds.isInitialized()) {
                rewardedListener.onRewardedVideoAdLoadFailed(instanceId, notInitialized());
                return;
            }
            readyRewarded.add(instanceId);
            rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        boolean ready = readyRewarded.remove(instanceId);
        handler.post(() -> {
            if (rewardedListener == null) return;
            if (!ready) {
                rewardedListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                return;
            }
            rewardedListener.onRewardedVideoAdOpened(instanceId);
            rewardedListener.onRewardedVideoAdRewarded(instanceId);
            rewardedListener.onRewardedVideoAdClosed(instanceId);
        });
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        layout.setPlacementName(instanceId);
        banners.put(instanceId, layout);
        handler.post(() -> {
            if (layout.getBannerDemandOnlyListener() == null) return;
            if (!IronSourceAds.isInitialized()) {
                layout.getBannerDemandOnlyListener().onBannerAdLoadFailed(instanceId, notInitialized());
                return;
            }
            layout.getBannerDemandOnlyListener().onBannerAdLoaded(instanceId);
            layout.getBannerDemandOnlyListener().onBannerAdShown(instanceId);
        });
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout layout = banners.remove(instanceId);
        if (layout != null) layout.setBannerDemandOnlyListener(null);
    }
}

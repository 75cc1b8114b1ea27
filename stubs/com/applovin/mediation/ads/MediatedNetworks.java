// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): the custom networks of the waterfall, whose adapters are loaded by class name.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The waterfall's custom networks come from the dashboard in the real SDK; here from the system
 * property "applovin.mediation.networks": entries "adUnitId=networkName,adapterClass,placementId"
 * joined by ";". A unit with a custom network asks its adapter first and falls back to
 * AppLovin's own fill when the adapter has no ad.
 */
final class MediatedNetworks {
    static final class Network {
        final String name;
        final String adapterClass;
        final String placementId;
        MaxAdapter adapter;

        Network(String name, String adapterClass, String placementId) {
            this.name = name;
            this.adapterClass = adapterClass;
            this.placementId = placementId;
        }

        MaxAdapterResponseParameters parameters(String adUnitId) {
            return new MaxAdapterResponseParameters(adUnitId, new Bundle(), placementId);
        }
    }

    /** What a network's load reports back to the ad object. */
    interface LoadCallback {
        void onLoaded(View view, Bundle extraInfo);

        void onFailed(MaxAdapterError error);
    }

    private static final Map<String, MaxAdapter> adapters = new HashMap<>();

    private MediatedNetworks() {}

    static Network find(String adUnitId, MaxAdFormat format) {
        String config = System.getProperty("applovin.mediation.networks", "");
        for (String entry : config.split(";")) {
            int eq = entry.indexOf('=');
            if (eq <= 0 || !entry.substring(0, eq).trim().equals(adUnitId)) continue;
            String[] parts = entry.substring(eq + 1).split(",");
            if (parts.length < 3) continue;
            Network network = new Network(parts[0].trim(), parts[1].trim(), parts[2].trim());
            network.adapter = adapter(network.adapterClass);
            if (format == MaxAdFormat.INTERSTITIAL && network.adapter instanceof MaxInterstitialAdapter) return network;
            if (format == MaxAdFormat.REWARDED && network.adapter instanceof MaxRewardedAdapter) return network;
            if ((format == MaxAdFormat.BANNER || format == MaxAdFormat.MREC) && network.adapter instanceof MaxAdViewAdapter) return network;
        }
        return null;
    }

    /** One adapter per class, built with the SDK and started once, as the real SDK does. */
    private static synchronized MaxAdapter adapter(String className) {
        MaxAdapter adapter = adapters.get(className);
        if (adapter != null) return adapter;
        try {
            adapter = (MaxAdapter) Class.forName(className).getConstructor(AppLovinSdk.class).newInstance(AppLovinSdk.getSharedInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
        adapters.put(className, adapter);
        adapter.initialize(new MaxAdapterInitializationParameters("", new Bundle()), activity(), (status, message) -> { });
        return adapter;
    }

    private static Activity activity() {
        AppLovinSdk sdk = AppLovinSdk.getSharedInstance();
        Context context = sdk == null ? null : sdk.getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    static void load(Network network, String adUnitId, MaxAdFormat format, Activity activity, LoadCallback callback) {
        if ((format == MaxAdFormat.BANNER || format == MaxAdFormat.MREC)) {
            ((MaxAdViewAdapter) network.adapter).loadAdViewAd(network.parameters(adUnitId), format, activity, new MaxAdViewAdapterListener() {
                @Override public void onAdViewAdLoaded(View adView, Bundle extraInfo) { callback.onLoaded(adView, extraInfo); }
                @Override public void onAdViewAdLoaded(View adView) { callback.onLoaded(adView, null); }
                @Override public void onAdViewAdLoadFailed(MaxAdapterError error) { callback.onFailed(error); }
                @Override public void onAdViewAdDisplayed() { }
                @Override public void onAdViewAdDisplayFailed(MaxAdapterError error) { }
                @Override public void onAdViewAdClicked() { }
                @Override public void onAdViewAdHidden() { }
                @Override public void onAdViewAdExpanded() { }
                @Override public void onAdViewAdCollapsed() { }
            });
        } else if (format == MaxAdFormat.REWARDED) {
            ((MaxRewardedAdapter) network.adapter).loadRewardedAd(network.parameters(adUnitId), activity, new RewardedEvents(null) {
                @Override public void onRewardedAdLoaded(Bundle extraInfo) { callback.onLoaded(null, extraInfo); }
                @Override public void onRewardedAdLoaded() { callback.onLoaded(null, null); }
                @Override public void onRewardedAdLoadFailed(MaxAdapterError error) { callback.onFailed(error); }
            });
        } else {
            ((MaxInterstitialAdapter) network.adapter).loadInterstitialAd(network.parameters(adUnitId), activity, new InterstitialEvents(null) {
                @Override public void onInterstitialAdLoaded(Bundle extraInfo) { callback.onLoaded(null, extraInfo); }
                @Override public void onInterstitialAdLoaded() { callback.onLoaded(null, null); }
                @Override public void onInterstitialAdLoadFailed(MaxAdapterError error) { callback.onFailed(error); }
            });
        }
    }

    /** The events of a shown ad, as the ad object reports them to its listener. */
    interface ShowEvents {
        void onDisplayed();

        void onDisplayFailed(MaxAdapterError error);

        void onClicked();

        void onRewarded(MaxReward reward);

        void onHidden();
    }

    static void show(Network network, String adUnitId, MaxAdFormat format, Activity activity, ShowEvents events) {
        if (format == MaxAdFormat.REWARDED) {
            ((MaxRewardedAdapter) network.adapter).showRewardedAd(network.parameters(adUnitId), activity, new RewardedEvents(events));
        } else {
            ((MaxInterstitialAdapter) network.adapter).showInterstitialAd(network.parameters(adUnitId), activity, new InterstitialEvents(events));
        }
    }

    private static class InterstitialEvents implements MaxInterstitialAdapterListener {
        private final ShowEvents events;

        InterstitialEvents(ShowEvents events) { this.events = events; }

        @Override public void onInterstitialAdLoaded() { }
        @Override public void onInterstitialAdLoadFailed(MaxAdapterError error) { }
        @Override public void onInterstitialAdDisplayed() { if (events != null) events.onDisplayed(); }
        @Override public void onInterstitialAdDisplayFailed(MaxAdapterError error) { if (events != null) events.onDisplayFailed(error); }
        @Override public void onInterstitialAdClicked() { if (events != null) events.onClicked(); }
        @Override public void onInterstitialAdHidden() { if (events != null) events.onHidden(); }
    }

    private static class RewardedEvents implements MaxRewardedAdapterListener {
        private final ShowEvents events;

        RewardedEvents(ShowEvents events) { this.events = events; }

        @Override public void onRewardedAdLoaded() { }
        @Override public void onRewardedAdLoadFailed(MaxAdapterError error) { }
        @Override public void onRewardedAdDisplayed() { if (events != null) events.onDisplayed(); }
        @Override public void onRewardedAdDisplayFailed(MaxAdapterError error) { if (events != null) events.onDisplayFailed(error); }
        @Override public void onRewardedAdClicked() { if (events != null) events.onClicked(); }
        @Override public void onRewardedAdHidden() { if (events != null) events.onHidden(); }
        @Override public void onUserRewarded(MaxReward reward) { if (events != null) events.onRewarded(reward); }
    }
}

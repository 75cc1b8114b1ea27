// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): what every ad object shares: listeners, extras, load and its report on the main thread.
package com.applovin.mediation.ads;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A load fills once the SDK is initialized (it fails before, and with "applovin.nofill"); the ad is served by "AppLovin" at the
 * CPM its demand bids, the system property "applovin.bid.cpm" (default 0), or at the request's
 * floor, the "jC7Fp" extra parameter, where that is higher. Every report is posted on the main
 * thread, in the order the real SDK gives it.
 */
abstract class MaxAdObject {
    static final String FLOOR_PARAMETER = "jC7Fp";
    static final String BID_PROPERTY = "applovin.bid.cpm";
    /** While this system property is "true", no demand bids: every load fails with no fill. */
    static final String NO_FILL_PROPERTY = "applovin.nofill";
    private static int creativeCounter;

    final String adUnitId;
    final MaxAdFormat format;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final Map<String, String> extraParameters = new HashMap<>();
    final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdRevenueListener revenueListener;
    MaxAdReviewListener adReviewListener;
    MaxAdRequestListener requestListener;
    LoadedAd loadedAd;
    boolean destroyed;

    MaxAdObject(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    abstract MaxAdListener listener();

    public String getAdUnitId() { return adUnitId; }

    public void setRevenueListener(MaxAdRevenueListener listener) { this.revenueListener = listener; }

    public void setAdReviewListener(MaxAdReviewListener listener) { this.adReviewListener = listener; }

    public void setRequestListener(MaxAdRequestListener listener) { this.requestListener = listener; }

    public void setExtraParameter(String key, String value) {
        if (value == null) extraParameters.remove(key); else extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        if (value == null) localExtraParameters.remove(key); else localExtraParameters.put(key, value);
    }

    public boolean isReady() { return loadedAd != null && !destroyed; }

    public void loadAd() {
        mainHandler.post(() -> {
            if (destroyed) return;
            if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
            AppLovinSdk sdk = AppLovinSdk.getSharedInstance();
            MaxAdListener listener = listener();
            if (sdk == null || !sdk.isInitialized()) {
                loadedAd = null;
                if (listener != null) listener.onAdLoadFailed(adUnitId, new Error(-1, "SDK not initialized"));
                return;
            }
            if (Boolean.getBoolean(NO_FILL_PROPERTY)) {
                loadedAd = null;
                if (listener != null) listener.onAdLoadFailed(adUnitId, new Error(204, "No fill"));
                return;
            }
            MediatedNetworks.Network network = MediatedNetworks.find(adUnitId, format);
            if (network == null) {
                fill(null, null);
                return;
            }
            MediatedNetworks.load(network, adUnitId, format, null, new MediatedNetworks.LoadCallback() {
                @Override public void onLoaded(View view, Bundle extraInfo) {
                    if (view != null) onNetworkView(view);
                    fill(network, extraInfo == null ? null : extraInfo.getString("creative_id"));
                }
                @Override public void onFailed(MaxAdapterError error) { fill(null, null); }
            });
        });
    }

    /** The fill of the waterfall: the custom network's ad when it has one, else AppLovin's own. */
    private void fill(MediatedNetworks.Network network, String networkCreativeId) {
        MaxAdListener listener = listener();
        LoadedAd ad = new LoadedAd(this, floorRevenue(), networkCreativeId != null ? networkCreativeId : "creative_" + (++creativeCounter));
        ad.network = network;
        loadedAd = ad;
        if (listener != null) listener.onAdLoaded(ad);
        if (adReviewListener != null) adReviewListener.onCreativeIdGenerated(ad.creativeId, ad);
        onLoaded(ad);
    }

    /** A banner network's view, shown in the ad view. */
    void onNetworkView(View view) {}

    /** What follows a fill: nothing for full-screen ads, the impression for a banner. */
    void onLoaded(LoadedAd ad) {}

    public void destroy() {
        destroyed = true;
        loadedAd = null;
    }

    private double floorRevenue() {
        return Math.max(cpm(extraParameters.get(FLOOR_PARAMETER)), cpm(System.getProperty(BID_PROPERTY))) / 1000.0;
    }

    private static double cpm(String value) {
        try {
            return value == null ? 0.0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    static final class Error implements MaxError {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override public int getCode() { return code; }
        @Override public String getMessage() { return message; }
        @Override public MaxAdWaterfallInfo getWaterfall() { return null; }
        @Override public String toString() { return "MaxError(code=" + code + ", message=" + message + ")"; }
    }

    static final class Waterfall implements MaxAdWaterfallInfo {
        @Override public String getName() { return "Default Waterfall"; }
        @Override public String getTestName() { return "production"; }
    }

    static final class LoadedAd implements MaxAd {
        private final MaxAdObject owner;
        private final double revenue;
        final String creativeId;
        String placement;
        MediatedNetworks.Network network;

        LoadedAd(MaxAdObject owner, double revenue, String creativeId) {
            this.owner = owner;
            this.revenue = revenue;
            this.creativeId = creativeId;
        }

        @Override public MaxAdFormat getFormat() { return owner.format; }
        @Override public String getAdUnitId() { return owner.adUnitId; }
        @Override public String getNetworkName() { return network != null ? network.name : "AppLovin"; }
        @Override public String getNetworkPlacement() { return network != null ? network.placementId : owner.adUnitId; }
        @Override public String getPlacement() { return placement; }
        @Override public String getCreativeId() { return creativeId; }
        @Override public String getAdReviewCreativeId() { return creativeId; }
        @Override public MaxAdWaterfallInfo getWaterfall() { return new Waterfall(); }
        @Override public double getRevenue() { return revenue; }
        @Override public String getRevenuePrecision() { return "publisher_defined"; }
        @Override public AppLovinSdkUtils.Size getSize() { return owner.format.getSize(); }
        @Override public String getAdValue(String key) { return getAdValue(key, null); }
        @Override public String getAdValue(String key, String defaultValue) { return defaultValue; }
    }
}

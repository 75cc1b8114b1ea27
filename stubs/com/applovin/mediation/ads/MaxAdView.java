// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): a banner view of one ad unit: a fill is shown at once, with its impression.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * The view draws nothing of its own; each fill reports load, creative id and impression revenue.
 */
public class MaxAdView extends FrameLayout {
    private final Banner banner;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.banner = new Banner(adUnitId);
    }

    /** Made on the context of the SDK (the real SDK takes it from its own state). */
    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        this(adUnitId, sdkContext());
    }

    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration, Context context) {
        this(adUnitId, context);
    }

    private static Context sdkContext() {
        AppLovinSdk sdk = AppLovinSdk.getSharedInstance();
        if (sdk == null || sdk.getContext() == null) {
            throw new IllegalStateException("AppLovinSdk.getInstance(context) must be called first");
        }
        return sdk.getContext();
    }

    public String getAdUnitId() { return banner.getAdUnitId(); }

    public void setListener(MaxAdViewAdListener listener) { banner.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { banner.setRevenueListener(listener); }

    public void setAdReviewListener(MaxAdReviewListener listener) { banner.setAdReviewListener(listener); }

    public void setRequestListener(MaxAdRequestListener listener) { banner.setRequestListener(listener); }

    public void setExtraParameter(String key, String value) { banner.setExtraParameter(key, value); }

    public void setLocalExtraParameter(String key, Object value) { banner.setLocalExtraParameter(key, value); }

    public void setPlacement(String placement) { banner.placement = placement; }

    public String getPlacement() { return banner.placement; }

    public void loadAd() { banner.loadAd(); }

    public void startAutoRefresh() { autoRefresh = true; }

    public void stopAutoRefresh() { autoRefresh = false; }

    public boolean isAutoRefreshEnabled() { return autoRefresh; }

    public void destroy() { banner.destroy(); }

    private final class Banner extends MaxAdObject {
        MaxAdViewAdListener listener;
        String placement;

        Banner(String adUnitId) {
            super(adUnitId, MaxAdFormat.BANNER);
        }

        @Override
        MaxAdViewAdListener listener() { return listener; }

        @Override
        void onNetworkView(android.view.View view) {
            removeAllViews();
            addView(view);
        }

        @Override
        void onLoaded(LoadedAd ad) {
            ad.placement = placement;
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        }
    }
}

// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): the shared body of the full-screen formats: cache fills once started, show reports shown, impression, reward and dismiss.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.DismissibleAdCallback;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

abstract class FullscreenAd implements Ad {
    private final String location;
    private final DismissibleAdCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cached;

    FullscreenAd(String location, DismissibleAdCallback callback, Mediation mediation) {
        this.location = location;
        this.callback = callback;
    }

    @Override public String getLocation() { return location; }

    @Override public void cache() {
        handler.post(() -> {
            if (!Chartboost.isSdkStarted()) {
                callback.onAdLoaded(new CacheEvent(this), new CacheError(CacheError.Code.SESSION_NOT_STARTED));
                return;
            }
            cached = true;
            callback.onAdLoaded(new CacheEvent(this), null);
        });
    }

    @Override public void show() {
        handler.post(() -> {
            ShowEvent event = new ShowEvent(this);
            callback.onAdRequestedToShow(event);
            if (!cached) {
                callback.onAdShown(event, new ShowError(ShowError.Code.NO_CACHED_AD));
                return;
            }
            cached = false;
            callback.onAdShown(event, null);
            callback.onImpressionRecorded(new ImpressionEvent(this, "chartboost-" + location));
            if (callback instanceof RewardedCallback) ((RewardedCallback) callback).onRewardEarned(new RewardEvent(this, 1));
            callback.onAdDismiss(new DismissEvent(this));
        });
    }

    @Override public boolean isCached() { return cached; }

    @Override public void clearCache() { cached = false; }
}

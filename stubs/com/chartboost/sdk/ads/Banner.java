// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): a banner view that caches once started and reports its impression on show, with nothing drawn.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public class Banner extends FrameLayout implements Ad {
    public enum BannerSize {
        STANDARD(320, 50), MEDIUM(300, 250), LEADERBOARD(728, 90);

        private final int width;
        private final int height;

        BannerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() { return width; }
        public int getHeight() { return height; }
    }

    private final String location;
    private final BannerSize size;
    private final BannerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cached;

    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation) {
        super(context);
        this.location = location;
        this.size = size;
        this.callback = callback;
    }

    public BannerSize getBannerSize() { return size; }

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
            callback.onAdShown(event, null);
            callback.onImpressionRecorded(new ImpressionEvent(this, "chartboost-" + location));
        });
    }

    @Override public boolean isCached() { return cached; }

    @Override public void clearCache() { cached = false; }

    public void detach() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }
}

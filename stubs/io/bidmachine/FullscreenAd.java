// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): the shared body of interstitial and rewarded ads: load runs the auction once initialised, show reports impression and close.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public abstract class FullscreenAd<SelfType extends FullscreenAd<SelfType, RequestType>, RequestType extends AdRequest> {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private AuctionResult auctionResult;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    protected FullscreenAd(Context context) { }

    protected abstract void onLoaded();
    protected abstract void onLoadFailed(BMError error);
    protected abstract void onShowFailed(BMError error);
    protected abstract void onShown();
    protected abstract String adType();

    public void load(RequestType request) {
        handler.post(() -> {
            if (destroyed) return;
            if (!BidMachine.isInitialized()) {
                onLoadFailed(new BMError(BMError.NOT_INITIALIZED, "BidMachine not initialized"));
                return;
            }
            auctionResult = request == null ? new AuctionResult(0.0, "bidmachine-" + adType()) : request.runAuction(adType());
            loaded = true;
            onLoaded();
        });
    }

    public AuctionResult getAuctionResult() { return auctionResult; }

    public boolean canShow() { return loaded && !shown && !destroyed; }

    public boolean isExpired() { return false; }

    public void show() {
        if (!canShow()) {
            handler.post(() -> onShowFailed(new BMError(BMError.NOT_LOADED, "Ad not loaded")));
            return;
        }
        shown = true;
        handler.post(this::onShown);
    }

    public void destroy() {
        destroyed = true;
    }
}

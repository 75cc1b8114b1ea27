// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): a banner view that loads through the stand-in auction and reports its impression, with nothing drawn.
package io.bidmachine.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import io.bidmachine.BidMachine;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class BannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerListener listener;
    private AuctionResult auctionResult;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView setListener(BannerListener listener) {
        this.listener = listener;
        return this;
    }

    public void load(BannerRequest request) {
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (!BidMachine.isInitialized()) {
                listener.onAdLoadFailed(this, new BMError(BMError.NOT_INITIALIZED, "BidMachine not initialized"));
                return;
            }
            auctionResult = request.runAuction("banner");
            listener.onAdLoaded(this);
            listener.onAdShown(this);
            listener.onAdImpression(this);
        });
    }

    public AuctionResult getAuctionResult() { return auctionResult; }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

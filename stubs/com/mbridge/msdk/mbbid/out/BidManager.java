// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): asks for a bid for a unit: the stand-in bids the floor price, with a token naming the unit.
package com.mbridge.msdk.mbbid.out;

import com.mbridge.msdk.MainThread;

public class BidManager {
    private final String placementId;
    private final String unitId;
    private final String floorPrice;
    private BidListennning listener;

    public BidManager(String placementId, String unitId, String floorPrice) {
        this.placementId = placementId;
        this.unitId = unitId;
        this.floorPrice = floorPrice;
    }

    public BidManager(BannerBidRequestParams params) {
        this(params.placementId, params.unitId, params.floorPrice);
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        MainThread.post(() -> {
            BidListennning l = listener;
            if (l == null) return;
            if (unitId == null || unitId.isEmpty()) l.onFailed("unit id is empty");
            else l.onSuccessed(new BidResponsed(floorPrice, placementId + ":" + unitId + ":" + floorPrice));
        });
    }
}

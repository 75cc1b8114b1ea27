// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): a banner bid request: placement, unit, floor price and size.
package com.mbridge.msdk.mbbid.out;

public class BannerBidRequestParams {
    final String placementId;
    final String unitId;
    final String floorPrice;
    final int width;
    final int height;

    public BannerBidRequestParams(String placementId, String unitId, String floorPrice, int width, int height) {
        this.placementId = placementId;
        this.unitId = unitId;
        this.floorPrice = floorPrice;
        this.width = width;
        this.height = height;
    }
}

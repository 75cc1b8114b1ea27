// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): what a spot's unit controller has in common.
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }

    private InneractiveAdSpot adSpot;

    void setAdSpot(InneractiveAdSpot adSpot) { this.adSpot = adSpot; }

    public InneractiveAdSpot getAdSpot() { return adSpot; }
}

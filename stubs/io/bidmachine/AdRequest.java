// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): what every request holds; the stand-in's auction fills at the highest floor.
package io.bidmachine;

import io.bidmachine.models.AuctionResult;

public abstract class AdRequest {
    private final PriceFloorParams priceFloorParams;
    private final CustomParams customParams;
    private String mediationResult;

    protected AdRequest(PriceFloorParams priceFloorParams, CustomParams customParams) {
        this.priceFloorParams = priceFloorParams;
        this.customParams = customParams;
    }

    public PriceFloorParams getPriceFloorParams() { return priceFloorParams; }

    public CustomParams getCustomParams() { return customParams; }

    public AuctionResult runAuction(String adType) {
        double price = priceFloorParams == null ? 0.0 : priceFloorParams.getHighestFloor();
        return new AuctionResult(price, "bidmachine-" + adType);
    }

    public void notifyMediationWin() { mediationResult = "win"; }

    public void notifyMediationLoss(String winnerNetwork, Double winnerPrice) {
        mediationResult = "loss:" + winnerNetwork + ":" + winnerPrice;
    }

    public String getMediationResult() { return mediationResult; }

    public abstract static class Builder<SelfType extends Builder<SelfType, RequestType>, RequestType extends AdRequest> {
        protected PriceFloorParams priceFloorParams;
        protected CustomParams customParams;

        @SuppressWarnings("unchecked")
        public SelfType setPriceFloorParams(PriceFloorParams params) {
            priceFloorParams = params;
            return (SelfType) this;
        }

        @SuppressWarnings("unchecked")
        public SelfType setCustomParams(CustomParams params) {
            customParams = params;
            return (SelfType) this;
        }

        public abstract RequestType build();
    }
}

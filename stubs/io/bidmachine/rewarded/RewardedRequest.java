// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): a rewarded request.
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;
import io.bidmachine.CustomParams;
import io.bidmachine.PriceFloorParams;

public class RewardedRequest extends AdRequest {
    private RewardedRequest(PriceFloorParams priceFloorParams, CustomParams customParams) {
        super(priceFloorParams, customParams);
    }

    public static class Builder extends AdRequest.Builder<Builder, RewardedRequest> {
        @Override
        public RewardedRequest build() {
            return new RewardedRequest(priceFloorParams, customParams);
        }
    }
}

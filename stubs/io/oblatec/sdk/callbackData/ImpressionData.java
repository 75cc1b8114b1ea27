// Stand-in for the Oblatec audio ad SDK (io.oblatec.sdk, not served): one impression.
package io.oblatec.sdk.callbackData;

import io.oblatec.sdk.AdUnit;

public class ImpressionData {
    public final String placementID;
    public final AdUnit.PlacementType placementType;
    public final String sessionID;
    public final double payableAmount;

    public ImpressionData(String placementID, AdUnit.PlacementType placementType, String sessionID, double payableAmount) {
        this.placementID = placementID;
        this.placementType = placementType;
        this.sessionID = sessionID;
        this.payableAmount = payableAmount;
    }
}

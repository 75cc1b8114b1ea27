// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): what an impression reports.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String creativeId;
    private final String impressionId;

    public ImpressionData(String creativeId, String impressionId) {
        this.creativeId = creativeId;
        this.impressionId = impressionId;
    }

    public String getCreativeId() { return creativeId; }

    public String getImpressionId() { return impressionId; }
}

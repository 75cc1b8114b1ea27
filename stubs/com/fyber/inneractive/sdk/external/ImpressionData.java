// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): what an impression reports.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String creativeId;
    private final String impressionId;
    private final Pricing pricing;

    /** What the impression paid, per thousand impressions. */
    public static class Pricing {
        private final double value;
        private final String currency;

        public Pricing(double value, String currency) {
            this.value = value;
            this.currency = currency;
        }

        public double getValue() { return value; }

        public String getCurrency() { return currency; }
    }

    public ImpressionData(String creativeId, String impressionId) {
        this(creativeId, impressionId, null);
    }

    public ImpressionData(String creativeId, String impressionId, Pricing pricing) {
        this.creativeId = creativeId;
        this.impressionId = impressionId;
        this.pricing = pricing;
    }

    /** Null when the spot's price is not known. */
    public Pricing getPricing() { return pricing; }

    public String getCreativeId() { return creativeId; }

    public String getImpressionId() { return impressionId; }
}

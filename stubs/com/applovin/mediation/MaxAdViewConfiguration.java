// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): how a banner view adapts its size.
package com.applovin.mediation;

public final class MaxAdViewConfiguration {
    public enum AdaptiveType { NONE, ANCHORED, INLINE }

    private final AdaptiveType adaptiveType;

    private MaxAdViewConfiguration(AdaptiveType adaptiveType) {
        this.adaptiveType = adaptiveType;
    }

    public AdaptiveType getAdaptiveType() { return adaptiveType; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private AdaptiveType adaptiveType = AdaptiveType.NONE;

        public Builder setAdaptiveType(AdaptiveType adaptiveType) {
            this.adaptiveType = adaptiveType;
            return this;
        }

        public MaxAdViewConfiguration build() { return new MaxAdViewConfiguration(adaptiveType); }
    }
}

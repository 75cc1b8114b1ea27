// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): the SDK key, mediation provider and ad units to start with.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public final class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    private final String mediationProvider;
    private final List<String> adUnitIds;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        this.sdkKey = builder.sdkKey;
        this.mediationProvider = builder.mediationProvider;
        this.adUnitIds = new ArrayList<>(builder.adUnitIds);
    }

    public String getSdkKey() { return sdkKey; }

    public String getMediationProvider() { return mediationProvider; }

    public List<String> getAdUnitIds() { return adUnitIds; }

    public static Builder builder(String sdkKey) { return new Builder(sdkKey); }

    public static Builder builder(String sdkKey, android.content.Context context) { return new Builder(sdkKey); }

    public static final class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private final List<String> adUnitIds = new ArrayList<>();

        private Builder(String sdkKey) { this.sdkKey = sdkKey; }

        public Builder setMediationProvider(String mediationProvider) {
            this.mediationProvider = mediationProvider;
            return this;
        }

        public Builder setAdUnitIds(List<String> adUnitIds) {
            this.adUnitIds.clear();
            if (adUnitIds != null) this.adUnitIds.addAll(adUnitIds);
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
    }
}

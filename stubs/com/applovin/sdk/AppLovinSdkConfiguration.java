// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): what the SDK reports when it has started.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    private final AppLovinSdkInitializationConfiguration initializationConfiguration;

    AppLovinSdkConfiguration(AppLovinSdkInitializationConfiguration initializationConfiguration) {
        this.initializationConfiguration = initializationConfiguration;
    }

    public AppLovinSdkInitializationConfiguration getInitializationConfiguration() { return initializationConfiguration; }

    public String getCountryCode() { return java.util.Locale.getDefault().getCountry(); }
}

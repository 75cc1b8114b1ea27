package com.evtavio.sdk.managers;

import com.evtavio.sdk.EvtavioConfig;

/**
 * What the publisher chose at initialization: the API key, the app's bundle id and the data the
 * requests may carry.
 */
public final class EvtavioSettings {
    private final String apiKey;
    private final String bundleId;
    private final EvtavioConfig config;
    private final boolean backgroundModeEnabled;

    public EvtavioSettings(String apiKey, String bundleId, EvtavioConfig config, boolean backgroundModeEnabled) {
        this.apiKey = apiKey;
        this.bundleId = bundleId;
        this.config = config;
        this.backgroundModeEnabled = backgroundModeEnabled;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getBundleId() {
        return bundleId;
    }

    public boolean getBackgroundModeEnabled() {
        return backgroundModeEnabled;
    }

    public boolean getSendGeoLocation() {
        return Boolean.TRUE.equals(config.getSendGeoLocation());
    }

    public boolean getForceTestAds() {
        return Boolean.TRUE.equals(config.getForceTestAds());
    }

    /** "contextual" when only contextual signals may be sent, otherwise "tracking". */
    public String getTrackingPreference() {
        return Boolean.TRUE.equals(config.getOnlySendContextualSignals()) ? "contextual" : "tracking";
    }
}

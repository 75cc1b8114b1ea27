// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): the SDK's settings: user id, logging flags and extra parameters.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinSdkSettings {
    private String userIdentifier;
    private boolean verboseLogging;
    private boolean creativeDebuggerEnabled;
    private final Map<String, String> extraParameters = new HashMap<>();

    public String getUserIdentifier() { return userIdentifier; }

    public void setUserIdentifier(String userIdentifier) { this.userIdentifier = userIdentifier; }

    public boolean isVerboseLoggingEnabled() { return verboseLogging; }

    public void setVerboseLogging(boolean verboseLogging) { this.verboseLogging = verboseLogging; }

    public boolean isCreativeDebuggerEnabled() { return creativeDebuggerEnabled; }

    public void setCreativeDebuggerEnabled(boolean creativeDebuggerEnabled) { this.creativeDebuggerEnabled = creativeDebuggerEnabled; }

    public void setExtraParameter(String key, String value) {
        if (value == null) extraParameters.remove(key); else extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() { return new HashMap<>(extraParameters); }
}

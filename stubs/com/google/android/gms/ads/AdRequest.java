// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): an ad request with its targeting and network extras.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    protected final Map<String, String> customTargeting;
    protected final Map<Class<?>, Bundle> networkExtras;
    protected final String contentUrl;

    protected AdRequest(Builder builder) {
        this.customTargeting = new HashMap<>(builder.customTargeting);
        this.networkExtras = new HashMap<>(builder.networkExtras);
        this.contentUrl = builder.contentUrl;
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        final Map<String, String> customTargeting = new HashMap<>();
        final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        String contentUrl;
        String requestAgent;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setRequestAgent(String agent) {
            requestAgent = agent;
            return this;
        }

        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}

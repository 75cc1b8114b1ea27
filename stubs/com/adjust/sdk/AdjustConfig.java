// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, an AAR): the SDK settings and listeners.
package com.adjust.sdk;

import android.content.Context;

import java.util.List;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    List<String> urlStrategyDomains;
    boolean preinstallTracking;
    OnDeferredDeeplinkResponseListener onDeferredDeeplinkResponseListener;
    OnSessionTrackingSucceededListener onSessionTrackingSucceededListener;
    OnAttributionChangedListener onAttributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setUrlStrategy(List<String> domains, boolean useSubdomains, boolean isDataResidency) {
        urlStrategyDomains = domains;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        onDeferredDeeplinkResponseListener = listener;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        onSessionTrackingSucceededListener = listener;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        onAttributionChangedListener = listener;
    }

    public void enablePreinstallTracking() {
        preinstallTracking = true;
    }
}

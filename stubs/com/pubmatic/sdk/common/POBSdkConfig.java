// Stand-in for the PubMatic OpenWrap SDK (not served): the SDK's settings: the measurement providers registered by class name.
package com.pubmatic.sdk.common;

import java.util.HashMap;
import java.util.Map;

public class POBSdkConfig {
    private final Map<String, Object> measurementProviders = new HashMap<>();

    public void setMeasurementProvider(String className, Object provider) {
        measurementProviders.put(className, provider);
    }

    public Object getMeasurementProvider(String className) {
        return measurementProviders.get(className);
    }
}

// Stand-in for the PubMatic OpenWrap SDK (not served): an event tracker a native request asks for.
package com.pubmatic.sdk.openwrap.core.nativead;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class POBCoreNativeRequestEventTracker {
    private final POBNativeEventType event;
    private final List<POBNativeEventTrackingMethod> methods;

    public POBCoreNativeRequestEventTracker(POBNativeEventType event, List<POBNativeEventTrackingMethod> methods) {
        this.event = event;
        this.methods = new ArrayList<>(methods);
    }

    public JSONObject getRTBJSON() {
        JSONObject tracker = new JSONObject();
        try {
            tracker.put("event", event.getValue());
            JSONArray methodValues = new JSONArray();
            for (POBNativeEventTrackingMethod method : methods) methodValues.put(method.getValue());
            tracker.put("methods", methodValues);
        } catch (JSONException ignored) {
        }
        return tracker;
    }
}

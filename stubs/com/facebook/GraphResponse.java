// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): the answer to a Graph request; its JSON object is null when there was none.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}

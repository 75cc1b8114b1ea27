// Stand-in for the PubMatic OpenWrap SDK (not served): one asset a native request asks for.
package com.pubmatic.sdk.openwrap.core.nativead;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class POBCoreNativeRequestAsset {
    private final int id;
    private final boolean required;

    protected POBCoreNativeRequestAsset(int id, boolean required) {
        this.id = id;
        this.required = required;
    }

    public int getId() { return id; }

    public boolean isRequired() { return required; }

    protected abstract void putAsset(JSONObject asset) throws JSONException;

    public JSONObject getRTBJSON() {
        JSONObject asset = new JSONObject();
        try {
            asset.put("id", id);
            asset.put("required", required ? 1 : 0);
            putAsset(asset);
        } catch (JSONException ignored) {
        }
        return asset;
    }
}

// Stand-in for the PubMatic OpenWrap SDK (not served): a data asset, with an optional maximum length.
package com.pubmatic.sdk.openwrap.core.nativead;

import org.json.JSONException;
import org.json.JSONObject;

public class POBCoreNativeRequestDataAsset extends POBCoreNativeRequestAsset {
    private final POBNativeDataAssetType type;
    private int length;

    public POBCoreNativeRequestDataAsset(int id, boolean required, POBNativeDataAssetType type) {
        super(id, required);
        this.type = type;
    }

    public int getLength() { return length; }

    public void setLength(int length) { this.length = length; }

    @Override
    protected void putAsset(JSONObject asset) throws JSONException {
        JSONObject data = new JSONObject().put("type", type.getValue());
        if (length > 0) data.put("len", length);
        asset.put("data", data);
    }
}

// Stand-in for the PubMatic OpenWrap SDK (not served): a title asset.
package com.pubmatic.sdk.openwrap.core.nativead;

import org.json.JSONException;
import org.json.JSONObject;

public class POBCoreNativeRequestTitleAsset extends POBCoreNativeRequestAsset {
    private final int length;

    public POBCoreNativeRequestTitleAsset(int id, boolean required, int length) {
        super(id, required);
        this.length = length;
    }

    @Override
    protected void putAsset(JSONObject asset) throws JSONException {
        asset.put("title", new JSONObject().put("len", length));
    }
}

// Stand-in for the PubMatic OpenWrap SDK (not served): an image asset.
package com.pubmatic.sdk.openwrap.core.nativead;

import org.json.JSONException;
import org.json.JSONObject;

public class POBCoreNativeRequestImageAsset extends POBCoreNativeRequestAsset {
    private final POBNativeImageAssetType type;
    private final int minWidth;
    private final int minHeight;

    public POBCoreNativeRequestImageAsset(int id, boolean required, POBNativeImageAssetType type, int minWidth, int minHeight) {
        super(id, required);
        this.type = type;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    @Override
    protected void putAsset(JSONObject asset) throws JSONException {
        asset.put("img", new JSONObject().put("type", type.getValue()).put("wmin", minWidth).put("hmin", minHeight));
    }
}

// Stand-in for the PubMatic OpenWrap SDK (not served): the banner part of an impression.
package com.pubmatic.sdk.openwrap.core;

import com.pubmatic.sdk.common.POBAdSize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class POBBanner {
    private final POBAdSize[] sizes;
    private POBRequest.AdPosition adPosition;

    public POBBanner(POBAdSize... sizes) {
        this.sizes = sizes == null ? new POBAdSize[0] : sizes;
    }

    public POBRequest.AdPosition getAdPosition() { return adPosition; }

    public void setAdPosition(POBRequest.AdPosition adPosition) { this.adPosition = adPosition; }

    public POBAdSize[] getSizes() { return sizes; }

    public JSONObject getRTBJson(Set<Integer> supportedApis, boolean isInterstitial) {
        JSONObject banner = new JSONObject();
        try {
            if (sizes.length > 0) {
                banner.put("w", sizes[0].getAdWidth());
                banner.put("h", sizes[0].getAdHeight());
                if (sizes.length > 1) {
                    JSONArray formats = new JSONArray();
                    for (POBAdSize size : sizes) formats.put(new JSONObject().put("w", size.getAdWidth()).put("h", size.getAdHeight()));
                    banner.put("format", formats);
                }
            }
            if (adPosition != null) banner.put("pos", adPosition.getValue());
            if (supportedApis != null && !supportedApis.isEmpty()) banner.put("api", new JSONArray(supportedApis));
            if (isInterstitial) banner.put("topframe", 1);
        } catch (JSONException ignored) {
        }
        return banner;
    }
}

// Stand-in for the PubMatic OpenWrap SDK (not served): the video part of an impression.
package com.pubmatic.sdk.openwrap.core;

import com.pubmatic.sdk.common.POBAdSize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class POBVideo {
    public enum Placement {
        IN_STREAM(1), IN_BANNER(2), IN_ARTICLE(3), IN_FEED(4), INTERSTITIAL(5);

        private final int value;

        Placement(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public enum Plcmt {
        INSTREAM(1), ACCOMPANYING_CONTENT(2), INTERSTITIAL(3), STANDALONE(4);

        private final int value;

        Plcmt(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public enum Linearity {
        LINEAR(1), NON_LINEAR(2);

        private final int value;

        Linearity(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public static final int[] PROTOCOLS = {2, 3, 5, 6, 7, 8};
    public static final String[] MIMES = {"video/mp4", "video/3gpp", "video/webm"};
    public static final int[] DELIVERY = {2};
    public static final int[] COMPANION_TYPE = {1, 2};

    private final Placement videoPlacement;
    private final Plcmt videoPlcmt;
    private final Linearity linearity;
    private final POBAdSize adSize;
    private final Set<Integer> supportedAPIs = new HashSet<>();
    private JSONArray companionAds;

    public POBVideo(Placement placement, Plcmt plcmt, Linearity linearity, POBAdSize adSize) {
        this.videoPlacement = placement;
        this.videoPlcmt = plcmt;
        this.linearity = linearity;
        this.adSize = adSize;
    }

    public POBAdSize getAdSize() { return adSize; }

    public Linearity getLinearity() { return linearity; }

    public Set<Integer> getSupportedAPIs() { return supportedAPIs; }

    public void addSupportedAPI(int api) { supportedAPIs.add(api); }

    public JSONArray getCompanionAds() { return companionAds; }

    public void setCompanionAds(JSONArray companionAds) { this.companionAds = companionAds; }

    public JSONObject getRTBJson() {
        JSONObject video = new JSONObject();
        try {
            video.put("w", adSize.getAdWidth());
            video.put("h", adSize.getAdHeight());
            video.put("protocols", new JSONArray(PROTOCOLS));
            video.put("mimes", new JSONArray(MIMES));
            video.put("linearity", linearity.getValue());
            video.put("placement", videoPlacement.getValue());
            video.put("plcmt", videoPlcmt.getValue());
            if (!supportedAPIs.isEmpty()) video.put("api", new JSONArray(supportedAPIs));
        } catch (JSONException ignored) {
        }
        return video;
    }
}

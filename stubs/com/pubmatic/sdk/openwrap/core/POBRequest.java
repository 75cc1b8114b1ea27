// Stand-in for the PubMatic OpenWrap SDK (not served): a bid request: its publisher, profile, format and impressions.
package com.pubmatic.sdk.openwrap.core;

import com.pubmatic.sdk.common.POBAdFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POBRequest {
    public enum AdPosition {
        UNKNOWN(0), ABOVE_THE_FOLD(1), BELOW_THE_FOLD(3), HEADER(4), FOOTER(5), SIDEBAR(6), FULL_SCREEN(7);

        private final int value;

        AdPosition(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public enum API {
        VPAID_1(1), VPAID_2(2), MRAID_1(3), ORMMA(4), MRAID_2(5), MRAID_3(6), OMSDK(7);

        private final int value;

        API(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    private final String publisherId;
    private final int profileId;
    private final POBAdFormat adFormat;
    private final POBImpression[] impressions;

    private POBRequest(String publisherId, int profileId, POBAdFormat adFormat, POBImpression[] impressions) {
        this.publisherId = publisherId;
        this.profileId = profileId;
        this.adFormat = adFormat;
        this.impressions = impressions;
    }

    /**
     * Null when the publisher id is empty or no impression is given.
     */
    public static POBRequest createInstance(String publisherId, int profileId, POBAdFormat adFormat, POBImpression... impressions) {
        if (publisherId == null || publisherId.isEmpty() || impressions == null || impressions.length == 0) return null;
        return new POBRequest(publisherId, profileId, adFormat, impressions);
    }

    public String getPublisherId() { return publisherId; }

    public int getProfileId() { return profileId; }

    public POBAdFormat getAdFormat() { return adFormat; }

    public POBImpression[] getImpressions() { return impressions; }

    public JSONObject getRTBJson() {
        JSONObject request = new JSONObject();
        try {
            JSONArray imps = new JSONArray();
            for (POBImpression impression : impressions) imps.put(impression.getRTBJson());
            request.put("imp", imps);
            JSONObject publisher = new JSONObject();
            publisher.put("id", publisherId);
            request.put("app", new JSONObject().put("publisher", publisher));
            request.put("ext", new JSONObject().put("wrapper", new JSONObject().put("profile", profileId)));
        } catch (JSONException ignored) {
        }
        return request;
    }
}

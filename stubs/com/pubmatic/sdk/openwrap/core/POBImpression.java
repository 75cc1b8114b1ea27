// Stand-in for the PubMatic OpenWrap SDK (not served): one impression of a bid request.
package com.pubmatic.sdk.openwrap.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;

public class POBImpression {
    private final String impressionId;
    private final String adUnitId;
    private String gpid;
    private POBBanner banner;
    private POBVideo video;
    private POBNative nativeAd;
    private POBRequest.AdPosition adPosition;
    private boolean interstitial;
    private boolean rewarded;

    public POBImpression(String impressionId, String adUnitId) {
        this.impressionId = impressionId;
        this.adUnitId = adUnitId;
    }

    public void setGpid(String gpid) { this.gpid = gpid; }

    public void setBanner(POBBanner banner) { this.banner = banner; }

    public void setVideo(POBVideo video) { this.video = video; }

    public void setNative(POBNative nativeAd) { this.nativeAd = nativeAd; }

    public void setAdPosition(POBRequest.AdPosition adPosition) { this.adPosition = adPosition; }

    public void setInterstitial(boolean interstitial) { this.interstitial = interstitial; }

    public void setRewarded(boolean rewarded) { this.rewarded = rewarded; }

    public POBBanner getBanner() { return banner; }

    public POBVideo getVideo() { return video; }

    public boolean isRewarded() { return rewarded; }

    public boolean isInterstitial() { return interstitial; }

    public JSONObject getRTBJson() {
        JSONObject imp = new JSONObject();
        try {
            imp.put("id", impressionId);
            imp.put("tagid", adUnitId);
            imp.put("instl", interstitial ? 1 : 0);
            if (banner != null) {
                if (adPosition != null && banner.getAdPosition() == null) banner.setAdPosition(adPosition);
                imp.put("banner", banner.getRTBJson(new HashSet<>(), interstitial));
            }
            if (video != null) imp.put("video", video.getRTBJson());
            if (nativeAd != null) imp.put("native", nativeAd.getRTBJson());
            JSONObject ext = new JSONObject();
            if (gpid != null) ext.put("gpid", gpid);
            if (rewarded) ext.put("reward", 1);
            if (ext.length() > 0) imp.put("ext", ext);
        } catch (JSONException ignored) {
        }
        return imp;
    }
}

package adapter.inmobi;

import app.adapter.config.PlacementInfo;

import java.util.Map;

/**
 * One network's side of the external waterfall: it loads a placement of each format, shows it and
 * destroys it, and keeps the request and success times and the not-shown count of its last load.
 * A load returns false when no request was made, so no load callback will follow.
 */
public interface AdNetworkAdapter {
    boolean loadAdViewAd(PlacementInfo placementInfo);

    boolean loadInterstitialAd(PlacementInfo placementInfo);

    boolean loadRewardedAd(PlacementInfo placementInfo);

    void showInterstitialAd(String placementId);

    void showRewardedAd(String placementId);

    void destroyBanner();

    void destroyInterstitial();

    void destroyRewarded();

    Map<String, String> getExtraInfo();

    Object getBannerView();

    void setLoadRequestTime();

    long getLoadRequestTime();

    void setLoadSuccessTime();

    long getLoadSuccessTime();

    void incrementNotShownCount();

    int getNotShowCount();

    /**
     * Only networks whose banner must be told that it is on screen do anything here.
     */
    default void sendBannerShowCall() {
    }

    /**
     * The price the network reports for the shown ad of this format, or -1.0 when it reports
     * none; the waterfall then uses the placement's configured cpm.
     */
    default double getActualShownCpm(int adType) {
        return -1.0;
    }
}

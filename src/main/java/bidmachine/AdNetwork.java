package bidmachine;

/**
 * One post-bid network ("am", "im", "bd"): it starts its SDK, loads a floored interstitial or
 * rewarded ad (adType 1 or 3), shows it, reports its revenue and is told when it lost.
 */
public interface AdNetwork {
    int getRequestId();

    boolean initialize(NetworkCallbacks networkCallbacks);

    boolean loadBannerAd(String networkPlacementId);

    boolean loadInterstitialAd(String networkPlacementId, double floor, int requestId, NetworkCallbacks networkCallbacks);

    boolean loadRewardedAd(String networkPlacementId, double floor, int requestId, NetworkCallbacks networkCallbacks);

    boolean showBannerAd(String networkPlacementId);

    boolean showInterstitialAd(String networkPlacementId);

    boolean showRewardedAd(String networkPlacementId);

    void destroy(int adType);

    double getRevenue(int adType);

    boolean isAdActive(int adType);

    boolean isAdLoaded(int adType);

    void sendLossNotif(int adType, String winnerNetwork, double revenue);
}

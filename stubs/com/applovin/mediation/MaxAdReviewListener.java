// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): the creative id of a loaded ad.
package com.applovin.mediation;

public interface MaxAdReviewListener {
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}

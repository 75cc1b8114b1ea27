// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): the start of an ad request.
package com.applovin.mediation;

public interface MaxAdRequestListener {
    void onAdRequestStarted(String adUnitId);
}

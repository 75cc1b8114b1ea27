// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): what a mediated network's adapter reports of an interstitial; the forms with extras hand on to the plain ones.
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxInterstitialAdapterListener extends MaxAdapterListener {
    void onInterstitialAdLoaded();

    default void onInterstitialAdLoaded(Bundle extraInfo) { onInterstitialAdLoaded(); }

    void onInterstitialAdLoadFailed(MaxAdapterError error);

    void onInterstitialAdDisplayed();

    default void onInterstitialAdDisplayed(Bundle extraInfo) { onInterstitialAdDisplayed(); }

    void onInterstitialAdDisplayFailed(MaxAdapterError error);

    default void onInterstitialAdDisplayFailed(MaxAdapterError error, Bundle extraInfo) { onInterstitialAdDisplayFailed(error); }

    void onInterstitialAdClicked();

    default void onInterstitialAdClicked(Bundle extraInfo) { onInterstitialAdClicked(); }

    void onInterstitialAdHidden();

    default void onInterstitialAdHidden(Bundle extraInfo) { onInterstitialAdHidden(); }
}

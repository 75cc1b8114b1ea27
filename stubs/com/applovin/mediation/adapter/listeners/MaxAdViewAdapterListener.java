// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): what a mediated network's adapter reports of a banner; the forms with extras hand on to the plain ones.
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import android.view.View;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAdViewAdapterListener extends MaxAdapterListener {
    void onAdViewAdLoaded(View adView);

    default void onAdViewAdLoaded(View adView, Bundle extraInfo) { onAdViewAdLoaded(adView); }

    void onAdViewAdLoadFailed(MaxAdapterError error);

    void onAdViewAdDisplayed();

    default void onAdViewAdDisplayed(Bundle extraInfo) { onAdViewAdDisplayed(); }

    void onAdViewAdDisplayFailed(MaxAdapterError error);

    default void onAdViewAdDisplayFailed(MaxAdapterError error, Bundle extraInfo) { onAdViewAdDisplayFailed(error); }

    void onAdViewAdClicked();

    default void onAdViewAdClicked(Bundle extraInfo) { onAdViewAdClicked(); }

    void onAdViewAdHidden();

    default void onAdViewAdHidden(Bundle extraInfo) { onAdViewAdHidden(); }

    void onAdViewAdExpanded();

    default void onAdViewAdExpanded(Bundle extraInfo) { onAdViewAdExpanded(); }

    void onAdViewAdCollapsed();

    default void onAdViewAdCollapsed(Bundle extraInfo) { onAdViewAdCollapsed(); }
}

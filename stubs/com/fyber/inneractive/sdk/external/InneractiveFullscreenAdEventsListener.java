// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): full-screen events.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListener {
    default void onAdImpression(InneractiveAdSpot adSpot) { }
    default void onAdClicked(InneractiveAdSpot adSpot) { }
    default void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) { }
    default void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) { }
    default void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) { }
    default void onAdDismissed(InneractiveAdSpot adSpot) { }
}

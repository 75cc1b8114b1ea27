// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): banner events.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener {
    default void onAdImpression(InneractiveAdSpot adSpot) { }
    default void onAdClicked(InneractiveAdSpot adSpot) { }
    default void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) { }
    default void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) { }
    default void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) { }
    default void onAdExpanded(InneractiveAdSpot adSpot) { }
    default void onAdResized(InneractiveAdSpot adSpot) { }
    default void onAdCollapsed(InneractiveAdSpot adSpot) { }
}

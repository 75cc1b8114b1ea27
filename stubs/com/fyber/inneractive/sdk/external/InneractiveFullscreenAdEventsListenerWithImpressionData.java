// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): full-screen events with the impression's data.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListenerWithImpressionData extends InneractiveFullscreenAdEventsListener {
    default void onAdImpression(InneractiveAdSpot adSpot, ImpressionData impressionData) { }
}

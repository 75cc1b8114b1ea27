// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): banner events with the impression's data.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListenerWithImpressionData extends InneractiveAdViewEventsListener {
    default void onAdImpression(InneractiveAdSpot adSpot, ImpressionData impressionData) { }
}

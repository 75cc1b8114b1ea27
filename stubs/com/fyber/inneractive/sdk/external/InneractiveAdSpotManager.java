// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): makes ad spots.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager instance = new InneractiveAdSpotManager();

    private InneractiveAdSpotManager() {}

    public static InneractiveAdSpotManager get() { return instance; }

    public InneractiveAdSpot createSpot() { return new InneractiveAdSpot(); }
}
